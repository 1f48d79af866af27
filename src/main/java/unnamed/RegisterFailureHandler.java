/*
 * Runs after a failed registration request. It dismisses the progress dialog, shows the failure
 * toast, and reports false to the helper's callback when one is set.
 */
package unnamed;

class RegisterFailureHandler implements CoreEventListener {
    final RegisterResultListener parent;
    RegisterFailureHandler(RegisterResultListener parent) {
        this.parent = parent;
    }

    @Override
    public void onEvent(int what, int arg1, int arg2, Object obj) {
        parent.helper.activity.dismissProgress();
        ToastUtils.showToast(parent.helper.activity,
                parent.helper.activity.getText(R.string.activity_register_failed));
        if (parent.helper.callback != null) {
            parent.helper.callback.onResult(false);
        }
    }
}
