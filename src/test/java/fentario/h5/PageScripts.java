package fentario.h5;

import android.webkit.ValueCallback;
import android.webkit.WebView;

import java.util.ArrayList;
import java.util.List;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowWebView;

/**
 * Keeps every script the app runs in a web view, in order, with the callback for its result, so
 * that a test can run them in a page.
 */
@Implements(WebView.class)
public class PageScripts extends ShadowWebView {
    public static final List<Object[]> scripts = new ArrayList<>();

    @Implementation
    @Override
    protected void evaluateJavascript(String script, ValueCallback<String> callback) {
        super.evaluateJavascript(script, callback);
        scripts.add(new Object[] {script, callback});
    }
}
