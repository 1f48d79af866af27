/*
 * Click listener that calls AboutActivity.submitFeedbackFor with the held activity whenever the
 * attached view is tapped.
 */
package unnamed;

import android.view.View;

import fentario.h5.ui.AboutActivity;

public class AboutActionListener implements View.OnClickListener {
    final AboutActivity activity;
    public AboutActionListener(AboutActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onClick(View v) {
        AboutActivity.submitFeedbackFor(activity);
    }
}
