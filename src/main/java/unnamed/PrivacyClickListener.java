/*
 * Click listener that opens the bundled privacy.htm asset through PKUrlHandler. It passes the
 * pk_privacy string under key a_b_t in a Bundle, wrapped as the sole element of an Object array.
 */
package unnamed;

import android.net.Uri;
import android.os.Bundle;
import android.view.View;

import fentario.h5.ui.AboutActivity;
import fentario.h5.ui.PKUrlHandler;

public class PrivacyClickListener implements View.OnClickListener {
    final AboutActivity activity;

    public PrivacyClickListener(AboutActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onClick(View v) {
        Bundle bundle = new Bundle();
        bundle.putString("a_b_t", activity.getString(R.string.pk_privacy));
        PKUrlHandler.handleUrl(activity, Uri.parse("file:///android_asset/privacy.htm"), 0, new Object[]{bundle});
    }
}
