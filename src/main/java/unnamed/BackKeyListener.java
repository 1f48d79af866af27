/*
 * Dialog key listener that dismisses the activity's progress on Back, swallows Menu, and lets
 * every other key pass through to the dialog.
 */
package unnamed;

import android.content.DialogInterface;
import android.view.KeyEvent;

import fentario.h5.ui.BaseActivity;

public class BackKeyListener implements DialogInterface.OnKeyListener {
    final BaseActivity activity;

    public BackKeyListener(BaseActivity activity) {
        this.activity = activity;
    }

    @Override
    public boolean onKey(DialogInterface dialog, int keyCode, KeyEvent event) {
        boolean consumed = true;
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            activity.dismissProgress();
        } else if (keyCode == KeyEvent.KEYCODE_MENU) {
            // the menu key is swallowed as well
        } else {
            consumed = false;
        }

        // True consumes the event so the dialog takes no default action; only keys other than Back
        // and Menu return false.
        return consumed;
    }
}
