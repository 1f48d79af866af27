/*
 * A tap on one of the three buttons picks a platform, shows progress and asks PKApp to sign in.
 * The result arrives as event 65537 on the app dispatcher, is moved to the UI thread and is
 * handled by onLoginResult. The listener is added in onCreate and removed in onDestroy, so results
 * only reach a live screen.
 */
package fentario.h5.ui;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;

import cn.sharesdk.framework.ShareSDK;
import cn.sharesdk.sina.weibo.SinaWeibo;
import cn.sharesdk.tencent.qq.QQ;
import cn.sharesdk.wechat.friends.Wechat;

import fentario.h5.PKApp;

import unnamed.DispatchListener;
import unnamed.R;
import unnamed.ToastUtils;

/**
 * The sign-in screen: QQ, Weibo or WeChat. Started with m=2 from inside the app it returns there
 * when signed in; otherwise it opens the main screen. With r=2 it says why the user must sign in
 * again.
 */
public class WelcomeActivity extends BaseActivity implements View.OnClickListener
{
    private DispatchListener loginListener = new DispatchListener()
    {
        @Override
        public void onDispatch(Object sender, int id, final Object... args)
        {
            runOnUiThread(new Runnable()
            {
                @Override
                public void run()
                {
                    // The first argument is 1 on success; AccountLoginManager fires 65537 with 1
                    // or 0.
                    onLoginResult((Integer) args[0] == 1);
                }
            });
        }
    };

    private void onLoginResult(boolean success)
    {
        // The progress closes whatever the result. A failure only shows a toast and leaves the
        // screen open for another try.
        dismissProgress();
        if (!success)
        {
            ToastUtils.showToast(this, R.string.login_failed);
        }
        else if (getIntent().getIntExtra("m", 0) == 2)
        {
            setResult(RESULT_OK);
            finish();
        }
        else
        {
            Intent intent = new Intent(this, MainActivity.class);
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            startActivity(intent);
            // Finishing after starting the main screen takes the sign-in screen off the back
            // stack.
            finish();
        }
    }

    @Override
    public void onClick(View v)
    {
        // Any view other than the QQ and Weibo buttons counts as WeChat, so only these three
        // buttons may use this listener.
        String platform = v.getId() == R.id.welcome_qq ? QQ.NAME : v.getId() == R.id.welcome_weibo ? SinaWeibo.NAME : Wechat.NAME;
        showProgress(getString(R.string.logging_in));
        PKApp.getCurrent().loginWithPlatform(ShareSDK.getPlatform(platform), 20000);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.page_welcome);
        findViewById(R.id.welcome_qq).setOnClickListener(this);
        findViewById(R.id.welcome_weibo).setOnClickListener(this);
        findViewById(R.id.welcome_wechat).setOnClickListener(this);
        // A missing "r" extra reads as 0 and hides the hint.
        findViewById(R.id.welcome_hint).setVisibility(getIntent().getIntExtra("r", 0) == 2 ? View.VISIBLE : View.GONE);
        PKApp.getCurrent().getDispatcher().addListener(65537, loginListener);
    }

    @Override
    protected void onDestroy()
    {
        super.onDestroy();
        PKApp.getCurrent().getDispatcher().removeListener(65537, loginListener);
    }
}
