/*
 * Stand-in for the Crosswalk browser core's view. Crosswalk is a renderer and is not rebuilt:
 * this view hosts the system WebView and reports page loads to its XWalkUIClient, so that the
 * app's accelerated view can run. It does the runtime's part for the extensions that the app
 * declares in its assets (extensions-config.json): it creates each one with this view as its
 * context, gives every page it loads the extension's JavaScript API (as window.<name>, built on
 * an "extension" object), hands the page's messages to the extension and its posted messages
 * back to the page.
 */
package org.xwalk.core;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.webkit.JavascriptInterface;
import android.webkit.ValueCallback;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.FrameLayout;

import java.io.FileNotFoundException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.List;
import java.util.Scanner;

import org.json.JSONArray;
import org.json.JSONObject;
import org.xwalk.app.runtime.extension.XWalkExtensionClient;
import org.xwalk.app.runtime.extension.XWalkExtensionContextClient;

public class XWalkView extends FrameLayout implements XWalkExtensionContextClient {
    private final Activity activity;
    private final WebView webView;
    private XWalkUIClient uiClient;
    private final List<XWalkExtensionClient> extensions = new ArrayList<XWalkExtensionClient>();
    private final List<String> extensionApis = new ArrayList<String>();
    /** The extensions' instance in the page shown; each page loaded gets a new one. */
    private int instanceId;

    public XWalkView(Context context, Activity activity) {
        super(context);
        this.activity = activity;
        webView = new WebView(context);
        webView.getSettings().setJavaScriptEnabled(true);
        webView.setWebViewClient(new WebViewClient() {
            @Override
            public void onPageStarted(WebView view, String url, Bitmap favicon) {
                if (uiClient != null) uiClient.onPageLoadStarted(XWalkView.this, url);
            }

            @Override
            public void onPageFinished(WebView view, String url) {
                instanceId++;
                for (String api : extensionApis) {
                    webView.evaluateJavascript(api, null);
                }
                if (uiClient != null) uiClient.onPageLoadStopped(XWalkView.this, url, XWalkUIClient.LoadStatus.FINISHED);
            }
        });
        addView(webView);
        loadExtensions(context);
    }

    private void loadExtensions(Context context) {
        try {
            JSONArray declared = new JSONArray(read(context.getAssets().open("extensions-config.json")));
            for (int i = 0; i < declared.length(); i++) {
                JSONObject entry = declared.getJSONObject(i);
                String name = entry.getString("name");
                String jsApi = read(context.getAssets().open(entry.getString("jsapi")));
                XWalkExtensionClient extension = (XWalkExtensionClient) Class.forName(entry.getString("class"))
                        .getConstructor(String.class, String.class, XWalkExtensionContextClient.class)
                        .newInstance(name, jsApi, this);
                extensions.add(extension);
                String channel = "xwalk_" + name;
                webView.addJavascriptInterface(new Channel(extension), channel);
                extensionApis.add("(function () { var listener = null; var exports = {};"
                        + " var extension = {postMessage: function (m) { " + channel + ".postMessage(String(m)); },"
                        + " internal: {sendSyncMessage: function (m) { return String(" + channel + ".sendSyncMessage(String(m))); }},"
                        + " setMessageListener: function (f) { listener = f; }};"
                        + " window." + channel + "_receive = function (m) { if (listener) listener(m); };\n"
                        + jsApi + "\nwindow." + name + " = exports; })();");
            }
        } catch (FileNotFoundException e) {
            // the app declares no extension
        } catch (Exception e) {
            throw new IllegalStateException(e);
        }
    }

    private static String read(InputStream in) {
        Scanner scanner = new Scanner(in, "UTF-8").useDelimiter("\\A");
        String text = scanner.hasNext() ? scanner.next() : "";
        scanner.close();
        return text;
    }

    /** The page's way to an extension: its messages reach the extension on the UI thread. */
    public class Channel {
        private final XWalkExtensionClient extension;

        Channel(XWalkExtensionClient extension) {
            this.extension = extension;
        }

        @JavascriptInterface
        public void postMessage(final String message) {
            final int instance = instanceId;
            post(new Runnable() {
                @Override
                public void run() {
                    extension.onMessage(instance, message);
                }
            });
        }

        @JavascriptInterface
        public String sendSyncMessage(String message) {
            return extension.onSyncMessage(instanceId, message);
        }
    }

    /** An extension's message, to its API in the page of that instance. */
    public void postMessage(String extension, int instance, String message) {
        if (instance == instanceId) {
            webView.evaluateJavascript("xwalk_" + extension + "_receive(" + JSONObject.quote(message) + ");", null);
        }
    }

    public Activity getActivity() {
        return activity;
    }

    public void load(String url, String content) {
        if (content == null) {
            webView.loadUrl(url);
        } else {
            webView.loadDataWithBaseURL(url, content, "text/html", "UTF-8", null);
        }
    }

    public void evaluateJavascript(String script, ValueCallback<String> callback) {
        webView.evaluateJavascript(script, callback);
    }

    public void setUIClient(XWalkUIClient client) {
        uiClient = client;
    }

    /**
     * The client is dropped here, so it gets no callbacks; Crosswalk reports resource loading,
     * progress and load errors to it.
     */
    public void setResourceClient(XWalkResourceClient client) {
    }

    public void pauseTimers() {
        webView.pauseTimers();
    }

    public void resumeTimers() {
        webView.resumeTimers();
    }

    public void onHide() {
        webView.onPause();
    }

    public void onShow() {
        webView.onResume();
    }

    public void onDestroy() {
        for (XWalkExtensionClient extension : extensions) {
            extension.onDestroy();
        }
        webView.destroy();
    }

    public void onActivityResult(int requestCode, int resultCode, Intent data) {
    }

    public boolean onNewIntent(Intent intent) {
        return false;
    }
}
