/*
 * Turns a request outcome into a posted event: failure goes to RegisterFailureHandler and success
 * to RegisterSuccessHandler. Both are sent through a MessageSender with code 0 and no payload.
 */
package unnamed;

class RegisterResultListener implements ResultCallback {

    final RegisterHelper helper;

    RegisterResultListener(RegisterHelper helper) {
        this.helper = helper;
    }

    @Override
    public void onResult(int requestType, int status, int statusCode, BaseRequest request) {
        new MessageSender(new RegisterFailureHandler(this), 0).send(null);
    }

    @Override
    public void onResult(int requestType, int statusCode, Object payload, BaseRequest request) {
        new MessageSender(new RegisterSuccessHandler(this), 0).send(null);
    }
}
