package unnamed;

class RegisterStartListener implements CoreEventListener {
    final RegisterHelper helper;
    RegisterStartListener(RegisterHelper helper) {
        this.helper = helper;
    }

    @Override
    public void onEvent(int arg0, int arg1, int arg2, Object arg3) {
        // Ignores the event arguments and registers for the helper's stored activity id.
        helper.startRegister(helper.activityId);
    }
}
