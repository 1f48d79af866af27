/*
 * A Robolectric WebView shadow that keeps the default behaviour and also records what the app
 * hands to its web views. Evaluated scripts and their callbacks go into one static list shared by
 * all views, which each Page reads from its own starting point. Added JavaScript interfaces are
 * kept per view by name, and a later name replaces an earlier one.
 */
package fentario.h5;

import android.webkit.ValueCallback;
import android.webkit.WebView;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowWebView;

/**
 * Keeps every script the app runs in a web view, in order, with the callback for its result, and
 * the objects it gives the view's pages, so that a test can run them in a page.
 */
@Implements(WebView.class)
public class PageScripts extends ShadowWebView {
    /**
     * Shared by every shadowed view; each entry holds the script, then its callback, which may be
     * null.
     */
    public static final List<Object[]> scripts = new ArrayList<>();
    public final Map<String, Object> interfaces = new HashMap<>();

    @Implementation
    @Override
    protected void addJavascriptInterface(Object object, String name) {
        super.addJavascriptInterface(object, name);
        interfaces.put(name, object);
    }

    @Implementation
    @Override
    protected void evaluateJavascript(String script, ValueCallback<String> callback) {
        super.evaluateJavascript(script, callback);
        // Recorded after the default shadow has handled the call, so entries keep call order.
        scripts.add(new Object[] {script, callback});
    }
}
