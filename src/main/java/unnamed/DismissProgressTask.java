/*
 * Runnable that dismisses the activity's progress dialog if one is showing and then drops the
 * reference.
 */
package unnamed;

import fentario.h5.ui.BaseActivity;

public class DismissProgressTask implements Runnable {
    final BaseActivity activity;
    public DismissProgressTask(BaseActivity activity) {
        this.activity = activity;
    }

    @Override
    public void run() {
        if(activity.progressDialog != null){
            if(activity.progressDialog.isShowing()){
                activity.progressDialog.dismiss();
                // The field is cleared only when the dialog was showing; a dialog that is not
                // showing stays referenced.
                activity.progressDialog = null;
            }
        }
    }
}
