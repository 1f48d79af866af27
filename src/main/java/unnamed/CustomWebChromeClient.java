/*
 * Hands WebView page events to a host Callback and replaces the JavaScript alert, confirm and
 * prompt boxes with app dialogs. Each dialog is built with the shared WebDialogResultListener, a
 * pair of event codes and the pending result. That listener confirms or cancels the result
 * according to the code it receives, 2001 to 2006. Progress, title and window-close events go
 * straight to the Callback, which also supplies the activity and the strings the dialogs need.
 */
package unnamed;

import android.app.Activity;
import android.webkit.JsPromptResult;
import android.webkit.JsResult;
import android.webkit.WebChromeClient;
import android.webkit.WebView;

public class CustomWebChromeClient extends WebChromeClient {
    private Callback callback;
    /**
     * One listener serves all three dialog kinds; the event code tells it which result type its
     * data holds.
     */
    private CoreEventListener listener = new WebDialogResultListener(this);

    public CustomWebChromeClient(Callback callback) {
        this.callback = callback;
    }

    @Override
    public void onCloseWindow(WebView window) {
        callback.onClose();
    }

    @Override
    public boolean onJsAlert(WebView view, String url, String message, JsResult result) {
        new ConfirmDialog(listener, 2002, 2001, 0, 2001, result)
                .showSimpleDialog(callback.getActivity(), callback.getString(R.string.app_name),
                        message, callback.getString(R.string.confirm), true);
        // Returning true tells the WebView that the app will finish the result itself, so the
        // page's script waits until the listener confirms or cancels it.
        return true;
    }

    @Override
    public boolean onJsConfirm(WebView view, String url, String message, JsResult result) {
        new ConfirmDialog(listener, 2004, 2003, 0, 2003, result)
                .showDialog(callback.getActivity(), callback.getString(R.string.app_name), message,
                        callback.getString(R.string.confirm), callback.getString(R.string.cancel),
                        null, true);
        return true;
    }

    @Override
    public boolean onJsPrompt(WebView view, String url, String message, String defaultValue,
            JsPromptResult result) {
        new InputDialog(listener, 2006, 2005,
                result).show(callback.getActivity(),
                        callback.getString(R.string.app_name), callback.getString(R.string.confirm),
                        callback.getString(R.string.cancel), 1024);
        return true;
    }

    @Override
    public void onProgressChanged(WebView view, int newProgress) {
        // WebView reports 0 to 100, so the Callback receives 0 to 10000; for example, 45 becomes
        // 4500.
        callback.onProgressChanged(newProgress * 100);
    }

    @Override
    public void onReceivedTitle(WebView view, String title) {
        callback.onTitleChanged(title);
    }

    public interface Callback {

        Activity getActivity();

        String getString(int res);

        void onProgressChanged(int totalProgress);

        void onTitleChanged(String title);

        void onClose();
    }
}
