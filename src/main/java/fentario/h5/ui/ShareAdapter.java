/*
 * Hides the ShareSDK logo on the authorization page once it is created.
 */
package fentario.h5.ui;

import cn.sharesdk.framework.authorize.AuthorizeAdapter;

public class ShareAdapter extends AuthorizeAdapter
{
    @Override
    public void onCreate()
    {
        super.onCreate();
        hideShareSDKLogo();
    }
}
