/*
 * Completes the JavaScript dialogs opened by CustomWebChromeClient. 2002 and 2004 confirm an alert
 * or confirm result, and 2001 and 2003 cancel it. 2006 answers a prompt and 2005 cancels it. Each
 * pending result should be finished once, because the page waits until it is.
 */
package unnamed;

import android.webkit.JsPromptResult;
import android.webkit.JsResult;

class WebDialogResultListener implements CoreEventListener {

    final CustomWebChromeClient chromeClient;

    WebDialogResultListener(CustomWebChromeClient chromeClient) {
        this.chromeClient = chromeClient;
    }

    @Override
    public void onEvent(int eventId, int arg, int arg2, Object data) {
        switch (eventId) {
            case 2002: {
                ((JsResult) data).confirm();
                break;
            }
            case 2001: {
                ((JsResult) data).cancel();
                break;
            }
            case 2004: {
                ((JsResult) data).confirm();
                break;
            }
            case 2003: {
                ((JsResult) data).cancel();
                break;
            }
            case 2006: {
                // Prompt data is an array holding the typed text at index 0 and the JsPromptResult
                // at index 1.
                Object[] args = (Object[]) data;
                ((JsPromptResult) args[1]).confirm((String) args[0]);
                break;
            }
            case 2005: {
                Object[] args = (Object[]) data;
                ((JsPromptResult) args[1]).cancel();
                break;
            }
        }
    }
}
