/*
 * Runs calls made by the web page on the native side, and builds the messages that carry events
 * and call results back to the page.
 */
package fentario.h5.ui.widget;

import org.json.JSONObject;

/**
 * The native side of the page bridge.
 */
public interface IPKCallNativeHandler
{
    /** Runs the page's call; a non-null result goes back to the page's callback. */
    JSONObject callnative(String func, JSONObject params, String callbackId);

    String wrapMesForEmitingEventOnJS(String eventId, JSONObject params);

    String wrapMsgForResultCallback(String callbackId, JSONObject result);
}
