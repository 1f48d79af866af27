package fentario.h5.ui;

import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.TextView;

import cn.sharesdk.sina.weibo.SinaWeibo;
import cn.sharesdk.tencent.qq.QQ;
import cn.sharesdk.wechat.friends.Wechat;

import fentario.h5.PKApp;
import fentario.h5.ui.widget.CircleImageView;

import unnamed.AcceleratorCheckListener;
import unnamed.AppResources;
import unnamed.CallbackRunner;
import unnamed.CoreAppSetup;
import unnamed.ImageDisplayHelper;
import unnamed.StringUtils;
import unnamed.UserInfo;
import unnamed.UserProfileCallback;
import unnamed.UserProfileClickListener;

public class UserProfileActivity extends BaseActivity
{
    private CompoundButton.OnCheckedChangeListener checkedListener = new AcceleratorCheckListener(this);

    private View.OnClickListener clickListener = new UserProfileClickListener(this);

    private CircleImageView avatarView;
    private TextView nameView;
    private TextView sloganView;
    private Button loginButton;
    private Button exitButton;
    private CheckBox acceleratorBox;
    private TextView aboutView;

    public static void refresh(UserProfileActivity activity)
    {
        activity.updateViews();
    }

    private void updateViews()
    {
        boolean logged = CoreAppSetup.isLoggedIn();
        sloganView.setVisibility(logged ? View.VISIBLE : View.GONE);
        loginButton.setVisibility(logged ? View.VISIBLE : View.GONE);
        exitButton.setVisibility(logged ? View.GONE : View.VISIBLE);

        UserInfo user = CoreAppSetup.getUserInfo();
        if (user != null)
        {
            if (!StringUtils.isNullOrEmpty(user.getAvatar()))
            {
                ImageDisplayHelper.displayImage(avatarView, user.getAvatar(), AppResources.DrawableRes.bg_avatar_normal);
            }
            nameView.setText(user.getName());
            String byType = CoreAppSetup.getLoginSource();
            nameView.setCompoundDrawablesWithIntrinsicBounds(null, null, null, null);
            if (SinaWeibo.NAME.equals(byType))
            {
                nameView.setCompoundDrawablesWithIntrinsicBounds(AppResources.DrawableRes.ic_weibo, 0, 0, 0);
            }
            else if (QQ.NAME.equals(byType))
            {
                nameView.setCompoundDrawablesWithIntrinsicBounds(AppResources.DrawableRes.ic_qq, 0, 0, 0);
            }
            else if (Wechat.NAME.equals(byType))
            {
                nameView.setCompoundDrawablesWithIntrinsicBounds(AppResources.DrawableRes.ic_wechat, 0, 0, 0);
            }
        }

        acceleratorBox.setChecked(PKApp.getCurrent().isMainProcess().isAcceleratorEnabled());
    }

    @Override
    protected void onStatusChanged(boolean isConnected)
    {
        CallbackRunner runner = new CallbackRunner(new UserProfileCallback(this), 0);
        runner.start(null);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        setContentView(AppResources.LayoutRes.page_user_profile);
        getActionBar().setTitle(AppResources.StringRes.account_info);

        avatarView = (CircleImageView) findViewById(AppResources.IdRes.avatar);
        nameView = (TextView) findViewById(AppResources.IdRes.name);
        sloganView = (TextView) findViewById(AppResources.IdRes.slogan);
        loginButton = (Button) findViewById(AppResources.IdRes.login);
        exitButton = (Button) findViewById(AppResources.IdRes.exit);
        acceleratorBox = (CheckBox) findViewById(AppResources.IdRes.open_accelerator);
        aboutView = (TextView) findViewById(AppResources.IdRes.about);
        acceleratorBox.setOnCheckedChangeListener(checkedListener);
        aboutView.setOnClickListener(clickListener);
        exitButton.setOnClickListener(clickListener);
        loginButton.setOnClickListener(clickListener);

        updateViews();
    }
}
