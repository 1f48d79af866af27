/*
 * Stand-in for ShareSDK's hook into its authorization page; this build shows no such page.
 */
package cn.sharesdk.framework.authorize;

public class AuthorizeAdapter {
    public void onCreate() {
    }

    public void hideShareSDKLogo() {
    }
}
