/*
 * Handler for the event posted by requestRegister; it starts registration with the helper's stored
 * activity id.
 */
package unnamed;

class RegisterStartListener implements CoreEventListener {
    final RegisterHelper helper;
    RegisterStartListener(RegisterHelper helper) {
        this.helper = helper;
    }

    @Override
    public void onEvent(int what, int arg1, int arg2, Object obj) {
        helper.startRegister(helper.activityId);
    }
}
