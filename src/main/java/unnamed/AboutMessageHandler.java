/*
 * Handles numbered events for AboutActivity: a chain that clears cached game data, the outcome of
 * a feedback submission, and a typed test input. Event 2001 shows the title-bar spinner and sends
 * 2002 through the activity's callback. 2002 clears the package cache and game directory and then
 * sends 2003, which hides the spinner. Event 2004 closes the feedback progress dialog, and 2005
 * either stores a numeric status or opens the text as a URL.
 */
package unnamed;

import android.content.Intent;
import android.net.Uri;

import fentario.h5.PKApp;
import fentario.h5.ui.AboutActivity;
import fentario.h5.ui.WebviewActivity;

public class AboutMessageHandler implements CoreEventListener {
    final AboutActivity activity;
    public AboutMessageHandler(AboutActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onEvent(int msg, int arg1, int arg2, Object payload) {
        switch (msg) {
            case 2001:
                activity.setProgressBarIndeterminateVisibility(true);
                new MessageSender(AboutActivity.getCallback(activity), 2002).send(null);
                break;
            case 2002:
                GameManager.clearPackageCache();
                GameManager.clearGameDir();
                new MessageSender(AboutActivity.getCallback(activity), 2003).send(null);
                break;
            case 2003:
                activity.setProgressBarIndeterminateVisibility(false);
                break;
            case 2004:
                activity.dismissProgress();
                // Any non-null payload counts as success, and only then is the feedback input
                // emptied; a null payload shows the failure message and keeps the text.
                boolean succeed = payload != null;
                if (succeed) {
                    AboutActivity.getFeedbackInput(activity).setText(null);
                }
                PKApp.showMessage(activity.getText(succeed?
                                R.string.feedback_success : R.string.feedback_failed).toString());
                break;

            case 2005:
                // The payload must be an Object[] whose first element is the entered string; any
                // other shape throws ClassCastException here.
                String url = (String) ((Object[])payload)[0];
                int status = CoreUtil.parseIntSafe(url);
                // A nonzero parse result is stored under k_l_t_s and echoed in a toast. A result
                // of 0 sends the same text down the URL branch, which saves it under
                // KEY_LAST_TEST_URL and opens it in WebviewActivity, both as intent data and as
                // EXTRA_OPEN_URL.
                if (status != 0) {
                    SharedPrefs.put(activity, "k_l_t_s", status);
                    ToastUtils.showToast(activity, "status change to = " + status);
                } else {
                    SharedPrefs.putString(activity, "KEY_LAST_TEST_URL", url);
                    Intent i = new Intent(activity, WebviewActivity.class);
                    i.setData(Uri.parse(url));
                    i.putExtra("EXTRA_OPEN_URL", url);
                    activity.startActivity(i);
                }
                break;
        }
    }
}
