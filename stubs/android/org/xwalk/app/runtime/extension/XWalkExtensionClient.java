/*
 * Stand-in for a Crosswalk extension: a named JavaScript API whose messages the runtime (the
 * XWalkView stand-in) passes to onMessage and onSyncMessage. A message posted back goes to the
 * API in the page of that instance.
 */
package org.xwalk.app.runtime.extension;

import org.xwalk.core.XWalkView;

public class XWalkExtensionClient {
    protected final String name;
    protected final String jsApi;
    protected final XWalkExtensionContextClient context;

    public XWalkExtensionClient(String name, String jsApi, XWalkExtensionContextClient context) {
        this.name = name;
        this.jsApi = jsApi;
        this.context = context;
    }

    public void onMessage(int instanceId, String message) {
    }

    public String onSyncMessage(int instanceId, String message) {
        return "";
    }

    public void postMessage(int instanceId, String message) {
        ((XWalkView) context).postMessage(name, instanceId, message);
    }

    public void onDestroy() {
    }
}
