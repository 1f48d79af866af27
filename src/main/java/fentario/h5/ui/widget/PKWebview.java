package fentario.h5.ui.widget;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.res.AssetManager;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Build;
import android.text.TextUtils;
import android.util.Base64;
import android.util.Log;
import android.webkit.ValueCallback;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.Toast;

import java.io.IOException;
import java.io.InputStream;
import java.io.UnsupportedEncodingException;
import java.net.URI;
import java.util.regex.Pattern;

import fentario.h5.PKApp;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import unnamed.CustomWebChromeClient;
import unnamed.GameManager;
import unnamed.ToastUtils;

public class PKWebview extends WebView implements IPKWebView, CustomWebChromeClient.Callback {

    private static final String LOG_TAG = "WebView";

    /**
     * Initial data sent with sys:init and sys:bridged; rebuilt on each finished page load whose
     * URL does not start with about.
     */
    JSONObject mSessionData = new JSONObject();
    /**
     * Set once a page has been bridged; pause and resume events are only emitted while it is
     * non-empty.
     */
    private String mPageUrl = "";
    /** The page the app loaded; only pages of its origin reach the native handler. */
    private String mLoadedUrl = "";
    private volatile String mCallJSFunctionResult = "";
    private IPKCallNativeHandler mHandler = null;
    private Activity mActivity = null;

    public PKWebview(IPKCallNativeHandler handler, Context context) {
        super(context);
        mHandler = handler;
    }

    /**
     * Builds the text functionName(params); and runs it with evaluateJavascript on KitKat and
     * newer, or as a javascript: URL before that; a null params string is formatted as the word
     * null.
     */
    private synchronized String callJSFunction(String functionName, String paramsString) {
        mCallJSFunctionResult = "";
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
            String scriptString = String.format("%s(%s);", functionName, paramsString);
            evaluateJavascript(scriptString, null);
        } else {
            String scriptString = String.format("javascript:%s(%s);", functionName, paramsString);
            loadUrl(scriptString);
        }
        return mCallJSFunctionResult;
    }

    @SuppressLint("SetJavaScriptEnabled")
    public void onCreate(Activity activity) {
        mActivity = activity;

        WebSettings webSettings = getSettings();
        webSettings.setAppCachePath(GameManager.getCacheDir());
        webSettings.setAppCacheEnabled(true);
        webSettings.setDomStorageEnabled(true);
        webSettings.setDatabaseEnabled(true);
        // Pages see the app version name as a PK/ suffix on the user agent.
        webSettings.setUserAgentString(webSettings.getUserAgentString() + " PK/" + PKApp.getVersionName());
        webSettings.setJavaScriptEnabled(true);

        webSettings.setAllowFileAccess(true);
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN) {
            // A game page reads its own package files; it may not reach other origins.
            webSettings.setAllowFileAccessFromFileURLs(true);
            webSettings.setAllowUniversalAccessFromFileURLs(false);
        }

        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.JELLY_BEAN_MR2)
            webSettings.setRenderPriority(WebSettings.RenderPriority.HIGH);

        webSettings.setCacheMode(WebSettings.LOAD_NO_CACHE);

        webSettings.setSupportZoom(false);
        webSettings.setBuiltInZoomControls(false);

        setWebViewClient(new GameWebViewClient());
        setWebChromeClient(new CustomWebChromeClient(this));
    }

    @Override
    public void loadUrl(String url) {
        // The javascript: URLs used by callJSFunction and injectBridge on older platforms also go
        // through this override, so they are excluded to keep mLoadedUrl on the real page.
        if (!url.startsWith("javascript:")) {
            mLoadedUrl = url;
        }
        super.loadUrl(url);
    }

    /**
     * Same origin here means equal scheme and equal authority; path and query are ignored. A null
     * or relative page URL has no scheme and always fails.
     */
    private boolean isFromLoadedOrigin(String pageUrl) {
        Uri page = Uri.parse(pageUrl == null ? "" : pageUrl);
        Uri loaded = Uri.parse(mLoadedUrl);
        return page.getScheme() != null && page.getScheme().equals(loaded.getScheme())
                && TextUtils.equals(page.getAuthority(), loaded.getAuthority());
    }

    /**
     * The handler and clients are dropped before destroy, so no bridge callbacks reach a torn-down
     * view.
     */
    public void onDestroy() {
        mHandler = null;
        setWebViewClient(null);
        setWebChromeClient(null);
        destroy();
    }

    public void onPause() {
        // The page gets the pause event before its timers stop; onResume does the reverse and
        // restarts timers before sending the resume event.
        if (mPageUrl != null && mPageUrl.length() > 0) {
            emitEventOnJS("sys:onpause", new JSONObject());
        }
        super.onPause();
        pauseTimers();
    }

    public void onResume() {
        super.onResume();
        resumeTimers();
        if (mPageUrl != null && mPageUrl.length() > 0) {
            emitEventOnJS("sys:onresume", new JSONObject());
        }
    }

    public boolean onNewIntent(Intent intent) {
        return false;
    }

    @Override
    public void onHandleMsgResultCallback(String callbackId, JSONObject result) {
        // The handler turns the callback id and result into the argument text for the page-side
        // bridge entry point.
        String bridgedMsg = mHandler.wrapMsgForResultCallback(callbackId, result);
        callJSFunction("window.PKJSBridge._handleMessageFromPKApp", bridgedMsg);
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
    }

    @Override
    public void emitEventOnJS(String eventName, JSONObject result) {
        String wrappedMsg = mHandler.wrapMesForEmitingEventOnJS(eventName, result);
        callJSFunction("window.PKJSBridge._handleMessageFromPKApp", wrappedMsg);
    }

    @Override
    public String getString(int id) {
        return getContext().getString(id);
    }

    @Override
    public void onProgressChanged(int newProgress) {

    }

    @Override
    public void onTitleChanged(String title) {

    }

    @Override
    public Activity getActivity() {
        return mActivity;
    }

    @Override
    public void onClose() {
        // Ends the hosting activity when onCreate has supplied one.
        if (getActivity() != null) {
            getActivity().finish();
        }
    }

    //////////////////////////////////////////////////////////////////////////////////////////
    ///////////// PKJSBridge callback from js
    //////////////////////////////////////////////////////////////////////////////////////////

    private String extractData(String bridgeMsg, int seperatorIndex) {
        // The Base64 payload starts after the first '&' at or after seperatorIndex. For a path
        // /setresult/SCENE_FETCHQUEUE&..., the index is the prefix length, which is where the '&'
        // is expected. Returns null when no '&' follows or when the UTF-8 conversion throws.
        int dataIndex = bridgeMsg.indexOf((int) '&', seperatorIndex);
        if (dataIndex > -1) {
            byte[] decodedBuff;
            String decodedJson = null;
            decodedBuff = Base64.decode(bridgeMsg.substring(dataIndex + 1), 0);
            try {
                decodedJson = new String(decodedBuff, "UTF-8");
            } catch (UnsupportedEncodingException e) {
                e.printStackTrace();
            }
            return decodedJson;
        }
        return null;
    }

    class GameWebViewClient extends WebViewClient {

        @Override
        public void onLoadResource(WebView view, String url) {
        }

        @Override
        public void onPageStarted(WebView view, String url, Bitmap favicon) {
        }

        @Override
        public void onPageFinished(WebView view, String url) {
            // Pages such as about:blank are skipped, so they neither reset the session data nor
            // receive the bridge.
            if (!url.startsWith("about")) {
                mSessionData = new JSONObject();
                try {
                    mSessionData.put("init_url", url)
                            .put("short_url", url)
                            .put("shareWeiboData", "")
                            .put("shareTimelineData", "");
                } catch (JSONException e) {
                    e.printStackTrace();
                }
                injectBridge();
                // mPageUrl is set only after injection has started, and this turns on the pause
                // and resume events.
                mPageUrl = url;
            }
        }

        public boolean shouldOverrideUrlLoading(WebView view, String url) {
            if (url.startsWith("pkbg://")) {
                // Bridge URLs raised by a page whose origin differs from the app-loaded page are
                // consumed without reaching the handler.
                if (!isFromLoadedOrigin(view.getUrl())) {
                    return true;
                }
                URI uri;
                try {
                    uri = URI.create(url);
                } catch (Exception e) {
                    // An unparseable pkbg URL falls back to default handling instead of being
                    // consumed.
                    return super.shouldOverrideUrlLoading(view, url);
                }
                String bridgeCmd = uri.getAuthority();
                if ("dispatch_message".equals(bridgeCmd)) {
                    callJSFunction("window.PKJSBridge._fetchQueue", null);
                } else if ("private".equals(bridgeCmd)) {
                    String bridgeSceneCmd = uri.getPath();
                    if (bridgeSceneCmd.startsWith("/setresult/SCENE_FETCHQUEUE")) {
                        mCallJSFunctionResult = extractData(bridgeSceneCmd, "/setresult/SCENE_FETCHQUEUE".length());
                        // Requiring more than 2 characters skips a null result and an empty array
                        // written as [].
                        if (mCallJSFunctionResult != null && mCallJSFunctionResult.length() > 2) {
                            try {
                                JSONArray msgArray = new JSONArray(mCallJSFunctionResult);
                                int msgCount = msgArray.length();
                                for (int i = 0; i < msgCount; i++) {
                                    // Each element is re-parsed as a JSONObject. Every message
                                    // needs __msg_type, and call messages also need __callback_id,
                                    // func and params. Otherwise the JSONException ends processing
                                    // of all remaining messages in the array.
                                    JSONObject msg = new JSONObject(msgArray.getString(i));
                                    if ("call".equals(msg.getString("__msg_type"))) {
                                        String callbackId = msg.getString("__callback_id");
                                        JSONObject result = null;
                                        if (mHandler != null) {
                                            result = mHandler.callnative(msg.getString("func"), msg.getJSONObject("params"), callbackId);
                                        }
                                        // Only a non-null handler result is sent back; a null
                                        // result leaves the callback unanswered here.
                                        if (result != null) {
                                            onHandleMsgResultCallback(callbackId, result);
                                        }
                                    } else {
                                        String errorMsg = "unknow msg type: " + msg.getString("__msg_type") + ". url=" + url;
                                        Log.e(LOG_TAG, errorMsg);
                                        ToastUtils.createToast(getContext(), errorMsg, Toast.LENGTH_SHORT).show();
                                    }
                                }
                            } catch (JSONException e) {
                                e.printStackTrace();
                            }
                        }
                    } else if (bridgeSceneCmd.startsWith("/setresult/SCENE_HANDLEMSGFROMPK")) {
                        // The result of a _handleMessageFromPKApp call is only stored; nothing
                        // else acts on it here.
                        mCallJSFunctionResult = extractData(bridgeSceneCmd, "/setresult/SCENE_HANDLEMSGFROMPK".length());
                    } else {
                        String errorMsg = "unknown bridge msg : " + url;
                        ToastUtils.createToast(getContext(), errorMsg, Toast.LENGTH_SHORT).show();
                        Log.e(LOG_TAG, errorMsg);
                    }
                } else {
                    String errorMsg = "unknown bridge command : " + bridgeCmd + ", url=" + url;
                    ToastUtils.createToast(getContext(), errorMsg, Toast.LENGTH_SHORT).show();
                    Log.e(LOG_TAG, errorMsg);
                }
                // Every accepted pkbg URL is consumed, including unknown commands, so the WebView
                // never tries to navigate to it.
                return true;
            }
            return false;
        }

    }

    /**
     * Reads the whole pkjs.js asset into memory by appending each 8192-byte read onto a newly
     * allocated, larger array, then runs it. Any read failure leaves js null, so nothing is
     * injected or emitted.
     */
    private void injectBridge() {
        String js = null;
        InputStream is = null;
        try {
            AssetManager manager = getContext().getAssets();
            is = manager.open("pkjs.js");

            final int BUFFER_SIZE = 8192;
            byte[] buffer = new byte[BUFFER_SIZE];
            byte[] data = new byte[0];
            byte[] newData = null;
            int count = is.read(buffer, 0, BUFFER_SIZE);

            while (count > -1) {
                newData = new byte[data.length + count];
                System.arraycopy(data, 0, newData, 0, data.length);
                System.arraycopy(buffer, 0, newData, data.length, count);
                data = newData;
                count = is.read(buffer, 0, BUFFER_SIZE);
            }

            js = new String(data, "UTF-8");
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            if (is != null) {
                try {
                    is.close();
                } catch (IOException e) {
                }
            }
        }
        if (js != null) {
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
                // On KitKat and newer, the init events wait for the callback, so they are sent
                // only after the bridge script has been evaluated.
                evaluateJavascript(js, new ValueCallback<String>() {
                    @Override
                    public void onReceiveValue(String value) {
                        emitEventOnJS("sys:init", mSessionData);
                        emitEventOnJS("sys:bridged", mSessionData);
                    }
                });
            } else {
                // Older platforms run the script as a javascript: URL after comment stripping and
                // emit the events at once.
                String formatedJs = strip(js);
                loadUrl("javascript:" + formatedJs);
                emitEventOnJS("sys:init", mSessionData);
                emitEventOnJS("sys:bridged", mSessionData);
            }
        }
    }

    private static final String strip(String js) {
        String regex = "([^:]\\/\\/[^\\.][^\\n]*)|(\\/\\*{1,2}[\\s\\S]*?\\*\\/)";
        String finalJs = Pattern.compile(regex).matcher(js).replaceAll("");
        // A comment at the very start of the text has no preceding character, so the regex misses
        // it; this drops everything up to and including the first newline (char 10) instead.
        if (finalJs.startsWith("//")) {
            int index = finalJs.indexOf(10);
            if (index > -1) {
                finalJs = finalJs.substring(index + 1);
            }
        }
        return finalJs;
    }

    public static String escape(String str) {
        // Backslashes are doubled first, so the ones added before quotes are not doubled again:
        // a'b\ becomes a\'b\\. Newlines then become spaces.
        return escapeNewLines(escapeSingleQuotes(escapeSlash(str)));
    }

    public static String escapeNewLines(String str) {
        return str.replace("\n", " ");
    }

    public static String escapeSingleQuotes(String str) {
        return str.replace("'", "\\'");
    }

    public static String escapeSlash(String str) {
        return str.replace("\\", "\\\\");
    }

}
