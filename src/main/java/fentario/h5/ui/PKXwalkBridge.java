/*
 * Connects Crosswalk web pages to native code. Each message is a JSON call that is passed to the
 * hosting activity, and the activity's answer comes back as a JSON string. Synchronous messages
 * return the answer directly, while asynchronous ones post it back to the instance that sent it.
 */
package fentario.h5.ui;

import java.lang.ref.WeakReference;

import fentario.h5.core.INeedMyConstructors;
import fentario.h5.ui.widget.IPKCallNativeHandler;

import org.json.JSONException;
import org.json.JSONObject;
import org.xwalk.app.runtime.extension.XWalkExtensionClient;
import org.xwalk.app.runtime.extension.XWalkExtensionContextClient;

public class PKXwalkBridge extends XWalkExtensionClient implements INeedMyConstructors
{
    /**
     * Held weakly so the bridge does not keep the activity alive. It is cleared in onDestroy,
     * after which every call gets "{}".
     */
    private WeakReference handlerRef = null;

    public PKXwalkBridge(String name, String jsApi, XWalkExtensionContextClient xwalkContext)
    {
        super(name, jsApi, xwalkContext);
        // The hosting activity must implement IPKCallNativeHandler, or this cast throws.
        handlerRef = new WeakReference((IPKCallNativeHandler) xwalkContext.getActivity());
    }

    private String handleMessage(String msg)
    {
        // Anything other than a handled call yields "{}": a message type other than "call", a
        // handler that is gone, a null result, or JSON that lacks a required key or fails to
        // parse.
        String ret = "{}";
        try
        {
            JSONObject callJson = new JSONObject(msg);
            String msgType = callJson.getString("__msg_type");
            if ("call".equals(msgType))
            {
                IPKCallNativeHandler handler = getHandler();
                if (handler != null)
                {
                    String callbackId = callJson.getString("__callback_id");
                    JSONObject result = handler.callnative(callJson.getString("func"), callJson.getJSONObject("params"), callbackId);
                    if (result != null)
                    {
                        ret = handler.wrapMsgForResultCallback(callbackId, result);
                    }
                }
            }
        }
        catch (JSONException e)
        {
            e.printStackTrace();
        }
        return ret;
    }

    private IPKCallNativeHandler getHandler()
    {
        if (handlerRef == null)
        {
            return null;
        }
        return (IPKCallNativeHandler) handlerRef.get();
    }

    @Override
    public void onDestroy()
    {
        if (handlerRef != null)
        {
            handlerRef.clear();
            handlerRef = null;
        }
        super.onDestroy();
    }

    @Override
    public void onMessage(int instanceId, String msg)
    {
        postMessage(instanceId, handleMessage(msg));
    }

    @Override
    public String onSyncMessage(int instanceId, String msg)
    {
        return handleMessage(msg);
    }
}
