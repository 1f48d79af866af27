/*
 * Stand-in for a Crosswalk extension: a named JavaScript API whose messages the runtime passes
 * to onMessage and onSyncMessage. Replies posted back are kept per page instance.
 */
package org.xwalk.app.runtime.extension;

import java.util.ArrayList;
import java.util.List;

public class XWalkExtensionClient {
    protected final String name;
    protected final String jsApi;
    protected final XWalkExtensionContextClient context;
    private final List<String> posted = new ArrayList<String>();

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
        posted.add(instanceId + ":" + message);
    }

    public List<String> getPostedMessages() {
        return posted;
    }

    public void onDestroy() {
    }
}
