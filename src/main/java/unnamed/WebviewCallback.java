/*
 * Applies web view events sent to the activity: 2001 marks loading and stores the pending URL,
 * 2002 clears loading, and 2003 loads a URL. 2004 reloads the pending URL and 2005 reapplies the
 * user agent. Unknown codes are ignored.
 */
package unnamed;

import android.net.Uri;
import android.webkit.WebView;

import fentario.h5.ui.WebviewActivity;

public class WebviewCallback implements CoreEventListener {
    final WebviewActivity activity;

    public WebviewCallback(WebviewActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onEvent(int eventCode, int arg1, int arg2, Object obj) {
        switch (eventCode) {
            case 2001:
                WebviewActivity.setLoading(this.activity, true);
                // obj must be a String for 2001, or the cast throws.
                WebviewActivity.setPendingUrl(this.activity, (String) obj);
                // Rebuilds the options menu so it reflects the new loading flag.
                this.activity.invalidateOptionsMenu();
                return;
            case 2002:
                WebviewActivity.setLoading(this.activity, false);
                this.activity.invalidateOptionsMenu();
                return;
            case 2003:
                // For 2003 obj must be a Uri; nothing loads if the web view is not in the layout.
                WebView webView = (WebView) this.activity.findViewById(R.id.page_webview_webview);
                if (webView != null) {
                    webView.loadUrl(((Uri) obj).toString());
                    return;
                }
                return;
            case 2004:
                WebviewActivity.reloadPendingUrl(this.activity);
                return;
            case 2005:
                WebviewActivity.applyUserAgentOf(this.activity);
                return;
            default:
        }
    }
}
