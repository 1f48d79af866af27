/*
 * Crosswalk counterpart of PKWebview that implements the same IPKWebView bridge calls. Messages to
 * the page are wrapped by the handler and passed to PKXwalkBridge.handleMessageFromPKApp through
 * evaluateJavascript. When a page finishes loading under a new URL, the session data is rebuilt
 * and sys:init and sys:bridged are emitted; no script is injected from here. onCreate must run
 * before loading to install the clients. Pause and resume are forwarded to XWalkView and to the
 * page, and touch-down events are reported to a listener without being intercepted.
 */
package fentario.h5.ui.widget;

import android.app.Activity;
import android.content.Context;
import android.view.MotionEvent;

import org.json.JSONException;
import org.json.JSONObject;
import org.xwalk.core.XWalkResourceClient;
import org.xwalk.core.XWalkUIClient;
import org.xwalk.core.XWalkView;

public class PKXwalkView extends XWalkView implements IPKWebView
{

    private static final String LOG_TAG = "XwalkView";

    private JSONObject mSessionData = new JSONObject();
    private String mPageUrl = "";
    private IPKCallNativeHandler mHandler = null;
    private OnTouchListener mOnTouchDownListener = null;

    public PKXwalkView(IPKCallNativeHandler handler, Context context, Activity activity)
    {
        super(context, activity);
        mHandler = handler;
    }

    private synchronized void callJSFunction(String functionName, String paramsString)
    {
        String scriptString = String.format("%s(%s);", functionName, paramsString);
        evaluateJavascript(scriptString, null);
    }

    public void onCreate(Activity activity)
    {
        setResourceClient(new xwalkResourceClient(this));
        setUIClient(new xwalkUIClient(this));
    }

    public void onDestroy()
    {
        mOnTouchDownListener = null;
        if (mHandler != null)
        {
            mHandler = null;
        }

        super.onDestroy();
    }

    public void onPause()
    {
        // The page hears about the pause before its timers stop and the view is hidden; onResume
        // restarts them before sending the resume event.
        if (mPageUrl != null && mPageUrl.length() > 0)
        {
            emitEventOnJS("sys:onpause", new JSONObject());
        }
        pauseTimers();
        onHide();
    }

    public void onResume()
    {
        resumeTimers();
        onShow();
        if (mPageUrl != null && mPageUrl.length() > 0)
        {
            emitEventOnJS("sys:onresume", new JSONObject());
        }
    }

    @Override
    public void onHandleMsgResultCallback(String callbackId, JSONObject result)
    {
        String bridgedMsg = mHandler.wrapMsgForResultCallback(callbackId, result);
        callJSFunction("PKXwalkBridge.handleMessageFromPKApp", bridgedMsg);
    }

    @Override
    public void emitEventOnJS(String eventName, JSONObject result)
    {
        String wrappedMsg = mHandler.wrapMesForEmitingEventOnJS(eventName, result);
        callJSFunction("PKXwalkBridge.handleMessageFromPKApp", wrappedMsg);
    }

    /**
     * Keeps the listener here instead of passing it to View, so it is only invoked for ACTION_DOWN
     * from onInterceptTouchEvent.
     */
    public void setOnTouchListener(OnTouchListener listener)
    {
        mOnTouchDownListener = listener;
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        if (mOnTouchDownListener != null) {
            if (ev.getActionMasked() == MotionEvent.ACTION_DOWN) {
                mOnTouchDownListener.onTouch(this, ev);
            }
        }
        // The listener's return value is ignored and the super result decides interception, so
        // observing a touch never takes it from child views.
        return super.onInterceptTouchEvent(ev);
    }

    class xwalkResourceClient extends XWalkResourceClient {

        public xwalkResourceClient(XWalkView view) {
            super(view);
        }

        public void onLoadStarted(XWalkView view, String url) {

        }
    }

    class xwalkUIClient extends XWalkUIClient {

        public xwalkUIClient(XWalkView view) {
            super(view);
        }

        @Override
        public void onPageLoadStarted(XWalkView view, String url) {

        }

        @Override
        public void onPageLoadStopped(XWalkView view, String url, LoadStatus status) {
            // Unlike PKWebview, a finish for the URL already bridged is ignored, so repeated
            // load-stopped reports for one page do not re-emit the init events.
            if (!mPageUrl.equals(url) && !url.startsWith("about")) {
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
                mPageUrl = url;
            }
        }

        @Override
        public void onJavascriptCloseWindow(XWalkView view) {
            // A page's request to close its window ends the view's activity.
            view.getActivity().finish();
        }
    }

    public void loadUrl(String url) {
        // Loads through XWalkView.load with null content, so the URL itself is fetched.
        load(url, null);
    }

    private void injectBridge() {
        emitEventOnJS("sys:init", mSessionData);
        emitEventOnJS("sys:bridged", mSessionData);
    }
}
