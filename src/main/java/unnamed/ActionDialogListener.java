package unnamed;

import fentario.h5.ui.BaseActivity;
import fentario.h5.ui.PKUrlHandler;

/**
 * All three outcomes do the same thing: close the progress indicator when the tag is a
 * BaseActivity, and finish it when it is the link handler that kept itself open for the share. A
 * null tag or any other type is ignored.
 */
public final class ActionDialogListener implements ShareDialog.ShareCallback {

    @Override
    public void onShareFailed(ShareDialog.ShareContent content, Object tag) {
        if (tag != null) {
            BaseActivity activity = tag instanceof BaseActivity ? (BaseActivity) tag : null;
            if (activity != null) activity.dismissProgress();
            if (activity instanceof PKUrlHandler) activity.finish();
        }
    }

    @Override
    public void onShareSucceeded(ShareDialog.ShareContent content, Object tag) {
        if (tag != null) {
            BaseActivity activity = tag instanceof BaseActivity ? (BaseActivity) tag : null;
            if (activity != null) activity.dismissProgress();
            if (activity instanceof PKUrlHandler) activity.finish();
        }
    }

    @Override
    public void onShareCancelled(ShareDialog.ShareContent content, Object tag) {
        if (tag != null) {
            BaseActivity activity = tag instanceof BaseActivity ? (BaseActivity) tag : null;
            if (activity != null) activity.dismissProgress();
            if (activity instanceof PKUrlHandler) activity.finish();
        }
    }
}
