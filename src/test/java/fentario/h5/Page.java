/*
 * Runs the HTML page a web view loaded inside a Rhino JavaScript context, so tests can drive a
 * game page and its bridge to the app. The constructor builds a scope with a minimal document, a
 * host object and every JavaScript interface the app added to the view. It runs each inline
 * script, then tells the client the page finished. From then on, run and settle pump both ways:
 * frame URLs the page sets go to the client, and scripts the app evaluated, as recorded by
 * PageScripts, run in the page with their results sent back. The context is entered on the
 * constructing thread and must be released with close.
 */
package fentario.h5;

import static org.robolectric.Shadows.shadowOf;

import android.webkit.ValueCallback;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayDeque;
import java.util.Base64;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.mozilla.javascript.Context;
import org.mozilla.javascript.ScriptableObject;
import org.robolectric.shadow.api.Shadow;

/**
 * The page a web view of the app shows, run as a browser would: its scripts run in a JavaScript
 * engine with a small document, the scripts the app evaluates run in it too, and the pages it
 * loads in its frames go to the web view's client.
 */
public class Page {
    /**
     * getElementById creates an element with empty textContent on first lookup and returns that
     * same object afterwards. An element's src setter forwards the URL to host.load, which is how
     * frame loads reach the client. Event handlers are kept per type and called in the order they
     * were added.
     */
    private static final String DOCUMENT =
        "var window = this; var handlers = {}; var elements = {};"
        + "var document = {"
        + " getElementById: function (id) { return elements[id] || (elements[id] = {textContent: ''}); },"
        + " createElement: function () { var f = {style: {}};"
        + "   Object.defineProperty(f, 'src', {set: function (u) { host.load(String(u)); }}); return f; },"
        + " documentElement: {appendChild: function () {}},"
        + " addEventListener: function (n, h) { (handlers[n] = handlers[n] || []).push(h); },"
        + " createEvent: function () { return {initEvent: function (n) { this.type = n; }}; },"
        + " dispatchEvent: function (e) { (handlers[e.type] || []).forEach(function (h) { h(e); }); } };"
        + "function btoa(s) { return String(host.btoa(String(s))); }";

    private final WebView view;
    private final WebViewClient client;
    private final Context cx;
    private final ScriptableObject scope;
    /**
     * Frame URLs the page set, in order, waiting for settle to hand them to the client.
     */
    private final ArrayDeque<String> loads = new ArrayDeque<>();
    /**
     * Position in the shared PageScripts.scripts list of the first app script this page has not
     * yet run.
     */
    private int nextScript;

    /** Opens the page the web view loaded, from its file. */
    public Page(WebView view) throws Exception {
        this.view = view;
        client = shadowOf(view).getWebViewClient();
        String url = shadowOf(view).getLastLoadedUrl();
        cx = Context.enter();
        // Optimization level -1 makes Rhino interpret scripts rather than compile them to classes.
        cx.setOptimizationLevel(-1);
        cx.setLanguageVersion(Context.VERSION_ES6);
        scope = cx.initStandardObjects();
        // Exposes this object as host, so the document's src setter and btoa can reach load and
        // btoa here.
        ScriptableObject.putProperty(scope, "host", Context.javaToJS(this, scope));
        for (Map.Entry<String, Object> object : ((PageScripts) Shadow.extract(view)).interfaces.entrySet()) {
            ScriptableObject.putProperty(scope, object.getKey(), Context.javaToJS(object.getValue(), scope));
        }
        // location.href is defined before any page script runs.
        cx.evaluateString(scope, DOCUMENT + "var location = {href: '" + url + "'};", "document", 1, null);
        // App scripts recorded before this point are skipped; only those evaluated after the page
        // opens are replayed into it.
        nextScript = PageScripts.scripts.size();
        String html = new String(Files.readAllBytes(new File(url.substring("file://".length())).toPath()), StandardCharsets.UTF_8);
        // Only script tags with no attributes are matched, lazily and across lines, so each body
        // runs separately in document order and tags with a src are never loaded.
        Matcher script = Pattern.compile("<script>(.*?)</script>", Pattern.DOTALL).matcher(html);
        while (script.find()) {
            cx.evaluateString(scope, script.group(1), url, 1, null);
        }
        // The client hears onPageFinished only after every inline script has run; settle then lets
        // the app's replies reach the page.
        client.onPageFinished(view, url);
        settle();
    }

    /** Called by the page's frames. */
    public void load(String url) {
        loads.add(url);
    }

    public String btoa(String text) {
        // Each char becomes one ISO-8859-1 byte, as browser btoa expects Latin-1 text; chars above
        // 255 become '?' instead of throwing.
        return Base64.getEncoder().encodeToString(text.getBytes(StandardCharsets.ISO_8859_1));
    }

    /** Runs script in the page, then lets the page and the app answer each other. */
    public Object run(String script) throws Exception {
        Object result = cx.evaluateString(scope, script, "test", 1, null);
        settle();
        return result;
    }

    public String text(String id) throws Exception {
        // The id must not contain a single quote, because it is placed inside a quoted script
        // literal.
        return Context.toString(run("document.getElementById('" + id + "').textContent"));
    }

    /** Until neither side has more to do. */
    @SuppressWarnings("unchecked")
    public void settle() throws Exception {
        // Loops until a whole pass finds no queued frame load and no new app script. Each pass
        // first idles the main looper so the app can react, and anything either side adds during a
        // pass forces another pass.
        boolean busy = true;
        while (busy) {
            AppTest.idle();
            busy = false;
            while (!loads.isEmpty()) {
                client.shouldOverrideUrlLoading(view, loads.poll());
                busy = true;
            }
            while (nextScript < PageScripts.scripts.size()) {
                Object[] next = PageScripts.scripts.get(nextScript++);
                Object result = cx.evaluateString(scope, (String) next[0], "app", 1, null);
                // A script with no callback has its result dropped. Otherwise the callback gets
                // Rhino's string form of the value, so a number 300 arrives as "300".
                if (next[1] != null) {
                    ((ValueCallback<String>) next[1]).onReceiveValue(Context.toString(result));
                }
                busy = true;
            }
        }
    }

    public void close() {
        // Must run on the thread that built the page; after it the page can run no more scripts.
        Context.exit();
    }
}
