package unnamed;

public interface ResultCallback {
  public void onResult(int requestId, int callbackCode, int status, BaseRequest request);
  /**
   * BaseRequest passes its request id and its callbackCode.
   */
  public void onResult(int requestId, int callbackCode, Object result, BaseRequest request);
}
