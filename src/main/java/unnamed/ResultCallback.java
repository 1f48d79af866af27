package unnamed;

public interface ResultCallback {
  public void onResult(int constantId, int errorCode, int errorStatus, BaseRequest request);
  /**
   * BaseRequest passes its request id as constantId and its callbackCode as errorCode.
   */
  public void onResult(int constantId, int errorCode, Object result, BaseRequest request);
}
