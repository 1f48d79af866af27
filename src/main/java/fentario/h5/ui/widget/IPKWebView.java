/*
 * Lets PlayActivity drive the game page the same way whichever web view backs it. It forwards the
 * activity's lifecycle, intents and results, loads URLs, and sends call results and events to the
 * page.
 */
package fentario.h5.ui.widget;

import android.content.Intent;
import android.graphics.Paint;
import android.view.View;

import org.json.JSONObject;

/**
 * The game page view, on the system WebView or on the browser core, as PlayActivity drives it.
 */
public interface IPKWebView
{
    void loadUrl(String url);

    void setLayerType(int layerType, Paint paint);

    void setOnTouchListener(View.OnTouchListener listener);

    void onPause();

    void onResume();

    void onDestroy();

    boolean onNewIntent(Intent intent);

    void onActivityResult(int requestCode, int resultCode, Intent data);

    /** Answers the page's call with the given callback id. */
    void onHandleMsgResultCallback(String callbackId, JSONObject result);

    /** Raises an event on the page. */
    void emitEventOnJS(String eventName, JSONObject params);
}
