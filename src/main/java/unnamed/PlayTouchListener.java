/*
 * Handles touches for two play-screen views. A press on the web view placeholder while the action
 * bar shows hides the bar and reveals the floating PK button. It then reports the button's
 * position, sends event 2007 and enters immersive mode. The PK button itself can be dragged; a
 * release that moved it under 8 px on both axes counts as a tap and brings the action bar back. A
 * longer move reports the new position instead. Drag state lives in the activity and is read and
 * written through its static accessors.
 */
package unnamed;

import android.app.ActionBar;
import android.view.MotionEvent;
import android.view.View;

import fentario.h5.ui.PlayActivity;

public class PlayTouchListener implements View.OnTouchListener {
    final PlayActivity activity;

    public PlayTouchListener(PlayActivity activity) {
        this.activity = activity;
    }

    @Override
    public boolean onTouch(View v, MotionEvent event) {
        boolean ok = false;
        if (v.getId() == R.id.page_play_webview_place_holder) {
            // Only a down press counts, and only while the PK button is hidden, so this runs once
            // per hide cycle.
            if (event.getActionMasked() == MotionEvent.ACTION_DOWN
                    && PlayActivity.getPkButton(this.activity).getVisibility() != View.VISIBLE) {
                ActionBar actionBar = this.activity.getActionBar();
                boolean isShowing = actionBar.isShowing();
                if (isShowing) {
                    this.activity.getActionBar().hide();
                    PlayActivity.getPkButton(this.activity).setVisibility(View.VISIBLE);
                    PlayActivity.getPkButton(this.activity).setPressed(false);
                    PlayActivity.notifyFrameSizeChanged(this.activity, PlayActivity.getPkButton(this.activity).getLeft(),
                            PlayActivity.getPkButton(this.activity).getTop(), true);
                    new MessageSender(PlayActivity.getEventDispatcher(this.activity), 2007).send(null);
                    PlayActivity.enableImmersiveModeOf(this.activity);
                }
            }
        } else if (v == PlayActivity.getPkButton(this.activity)) {
            int asAction = event.getActionMasked();
            switch (asAction) {
                case MotionEvent.ACTION_DOWN:
                    // The start point is in the button's own coordinates; its starting left and
                    // top are kept to measure the drag on release.
                    PlayActivity.setStartX(this.activity, event.getX());
                    PlayActivity.setStartY(this.activity, event.getY());
                    PlayActivity.setOffsetX(this.activity, v.getLeft());
                    PlayActivity.setOffsetY(this.activity, v.getTop());
                    PlayActivity.getPkButton(this.activity).setPressed(true);
                    break;
                // getX is relative to the moved view, so each offset brings the finger back to the
                // start point and the next move adds only the new delta. For example, start x 20
                // and a move to x 35 shift the button 15 px.
                case MotionEvent.ACTION_MOVE: // 2
                    // The button follows the finger from the point where it went down.
                    v.offsetLeftAndRight((int) (event.getX() - PlayActivity.getStartX(this.activity)));
                    v.offsetTopAndBottom((int) (event.getY() - PlayActivity.getStartY(this.activity)));
                    break;
                // Any other action, including up and cancel, ends the drag.
                default:
                    // Example: a button that started at left 100, top 200 and ends at 105, 203
                    // counts as a tap; ending at left 110 counts as a drag.
                    if (Math.abs(v.getLeft() - PlayActivity.getOffsetX(this.activity)) < 8
                            && Math.abs(v.getTop() - PlayActivity.getOffsetY(this.activity)) < 8) {
                        // click as drag length not enough
                        PlayActivity.showActionBarOf(this.activity);
                        PlayActivity.getPkButton(this.activity).setPressed(false);
                    } else {
                        // Reports the dragged button's new left and top to the activity.
                        PlayActivity.notifyFrameSizeChanged(
                                this.activity,
                                PlayActivity.getPkButton(this.activity).getLeft(),
                                PlayActivity.getPkButton(this.activity).getTop(), true);
                    }
            }
            // PK button events are always consumed so the drag keeps receiving moves; the
            // placeholder returns false and passes its touches on.
            ok = true;
        }
        return ok;
    }
}
