/*
 * Each request takes a fresh id from TaskRegistry and keeps the caller's callback and
 * callbackCode. scheduleAfter registers it, and a non-zero delay starts a MessageSender built with
 * the same id. onEvent reacts only to that id: it cancels the task and reports status -999 to the
 * callback. Parameters are built once through buildParams and can be hashed with the current token
 * through getSignedParams.
 */
package unnamed;

public abstract class BaseRequest implements RequestData, CoreEventListener {
	protected String className = getClass().getSimpleName();
	
	protected int id;

	protected int callbackCode;

	protected long delay;

	private MessageSender timer;

	protected ResultCallback callback;

	private String params;

	public BaseRequest(ResultCallback callback, int callbackCode) {
		this.id = TaskRegistry.nextId();
		this.callbackCode = callbackCode;
		this.callback = callback;
	}
	
	public static void cancelRequest(int id) {
		TaskRegistry.cancelTask(id);
	}

	public int scheduleAfter(long milliseconds) {
		// Registration comes first, so TaskRegistry knows the id even when no timer starts; a
		// delay of 0, as from startNow, creates no MessageSender, and the id is returned either
		// way.
		TaskRegistry.addRequest(this);
		this.delay = milliseconds;
		if (this.delay != 0) {
			this.timer = new MessageSender(this, this.id);
			this.timer.sendDelayed(this, this.delay);
		}
		return this.id;
	}

	@Override
	public void onEvent(int msgType, int arg1, int arg2, Object obj) {
		// Events whose type is not this request's id are ignored, as is any event when no callback
		// is set; otherwise the task is cancelled before the callback runs.
		if (this.id != msgType || this.callback == null)
			return;
		BaseRequest.cancelRequest(this.id);
		this.callback.onResult(this.id, this.callbackCode, -999, this);
	}

	protected abstract String buildParams();

	public abstract Object parse(byte[] buffer);

	@Override
	public String getParams() {
		// buildParams runs once as long as it returns non-null; a null result is built again on
		// the next call.
		if (this.params == null) {
			this.params = this.buildParams();
		}
		return this.params;
	}

	@Override
	public byte[] getBody() {
		return null;
	}

	public void cancelTimer() {
		if (this.timer != null) {
			this.timer.cancel();
		}
	}

	public int startNow() {
		return this.scheduleAfter(0);
	}

	public void cancel() {
		TaskRegistry.cancelTask(this.id);
	}

	protected String getSignedParams() {
		return RequestManager.hashWithToken(this.getParams());
	}
}
