/*
 * Runnable that captures the arguments for a progress dialog in final fields and passes them
 * unchanged to BaseActivity.showProgressOn when run. Capturing them lets the call be deferred to
 * whatever executor or handler runs it.
 */
package unnamed;

import fentario.h5.ui.BaseActivity;

public class ActivityDialogTask implements Runnable {
    final BaseActivity activity;
    final String message;
    final int priority;
    final boolean cancelable;
    final boolean dismissProgressOnTouchOutside;

    public ActivityDialogTask(BaseActivity activity, String message, int priority, boolean cancelable,
            boolean dismissProgressOnTouchOutside) {
        this.activity = activity;
        this.message = message;
        this.priority = priority;
        this.cancelable = cancelable;
        this.dismissProgressOnTouchOutside = dismissProgressOnTouchOutside;
    }

    @Override
    public void run() {
        BaseActivity.showProgressOn(activity, message, priority, cancelable, dismissProgressOnTouchOutside);
    }
}
