package unnamed;

/**
 * A submitRequest call held back until a valid token exists.
 */
class PendingRequest {
	protected int type;

	protected RequestData request;

	protected CoreEventListener listener;

	PendingRequest(int type, RequestData request, CoreEventListener listener) {
		this.type = type;
		this.request = request;
		this.listener = listener;
	}
}
