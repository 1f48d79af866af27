/*
 * Stand-in for Crosswalk's resource-loading client.
 */
package org.xwalk.core;

public class XWalkResourceClient {
    public XWalkResourceClient(XWalkView view) {
    }
}
