/*
 * Touch handler that dismisses the play screen's popup menu when a touch lands outside it. It
 * consumes only that event and leaves every other action to normal handling.
 */
package unnamed;

import android.view.MotionEvent;
import android.view.View;

import fentario.h5.ui.PlayActivity;

public class DismissTouchListener implements View.OnTouchListener {
    final PlayActivity activity;

    public DismissTouchListener(PlayActivity activity) {
        this.activity = activity;
    }

    @Override
    public boolean onTouch(View v, MotionEvent event) {
        boolean ok = false;
        if (event.getAction() == MotionEvent.ACTION_OUTSIDE) {
            PlayActivity.getPopupMenu(this.activity).dismiss();
            ok = true;
        }
        return ok;
    }
}
