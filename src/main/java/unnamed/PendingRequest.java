/*
 * Holds a request with its id and listener while RequestManager waits for a valid token, which
 * then submits it.
 */
package unnamed;

class PendingRequest {
	protected int requestId;

	protected RequestData request;

	protected CoreEventListener listener;

	PendingRequest(int requestId, RequestData request, CoreEventListener listener) {
		this.requestId = requestId;
		this.request = request;
		this.listener = listener;
	}
}
