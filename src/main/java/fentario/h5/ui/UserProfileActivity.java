/*
 * Shows the signed-in account: the avatar, the name with an icon for the social login used, and
 * the state of the browser core accelerator. updateViews reads everything fresh from CoreAppSetup
 * and the app's core manager each time it runs. It runs on resume and through the static refresh
 * hook. Click and check handling live in separate listener classes that are given this activity.
 */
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
import unnamed.R;
import unnamed.MessageSender;
import unnamed.CoreAppSetup;
import unnamed.ImageDisplayHelper;
import unnamed.CoreUtil;
import unnamed.UserInfo;
import unnamed.UserProfileCallback;
import unnamed.UserProfileClickListener;

public class UserProfileActivity extends BaseActivity
{
    /**
     * Attached in onCreate, so the setChecked call in updateViews reaches it whenever the current
     * core state differs from the box.
     */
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
        // With a device login the slogan and login button show and the exit button hides;
        // otherwise the reverse.
        boolean logged = CoreAppSetup.isDeviceLogin();
        sloganView.setVisibility(logged ? View.VISIBLE : View.GONE);
        loginButton.setVisibility(logged ? View.VISIBLE : View.GONE);
        exitButton.setVisibility(logged ? View.GONE : View.VISIBLE);

        // A null config leaves the avatar, name and login icon as they were.
        UserInfo user = CoreAppSetup.getConfig();
        if (user != null)
        {
            // An empty or null avatar leaves the current image untouched.
            if (!CoreUtil.isNullOrEmpty(user.getAvatar()))
            {
                ImageDisplayHelper.displayImage(avatarView, user.getAvatar(), R.drawable.bg_avatar_normal);
            }
            nameView.setText(user.getName());
            String byType = CoreAppSetup.getAccountLogin();
            // Icons are cleared first, so a login type that matches none of the three channels
            // shows the name alone.
            nameView.setCompoundDrawablesWithIntrinsicBounds(null, null, null, null);
            if (SinaWeibo.NAME.equals(byType))
            {
                nameView.setCompoundDrawablesWithIntrinsicBounds(R.drawable.ic_weibo, 0, 0, 0);
            }
            else if (QQ.NAME.equals(byType))
            {
                nameView.setCompoundDrawablesWithIntrinsicBounds(R.drawable.ic_qq, 0, 0, 0);
            }
            else if (Wechat.NAME.equals(byType))
            {
                nameView.setCompoundDrawablesWithIntrinsicBounds(R.drawable.ic_wechat, 0, 0, 0);
            }
        }

        // Reads the live core state, so the box follows changes made elsewhere.
        acceleratorBox.setChecked(PKApp.getCurrent().getBrowserCoreManager().isCoreEnabled());
    }

    /** On opening, and back in front (as after a sign-in from here), it shows the account as it is now. */
    @Override
    protected void onResume()
    {
        super.onResume();
        updateViews();
    }

    @Override
    protected void onStatusChanged(boolean isConnected)
    {
        // The connection state is not passed on; any change just posts an empty message to
        // UserProfileCallback.
        MessageSender runner = new MessageSender(new UserProfileCallback(this), 0);
        runner.send(null);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.page_user_profile);
        getActionBar().setTitle(R.string.account_info);

        // updateViews needs all of these views, which is why it runs from onResume, after
        // onCreate.
        avatarView = (CircleImageView) findViewById(R.id.avatar);
        nameView = (TextView) findViewById(R.id.name);
        sloganView = (TextView) findViewById(R.id.slogan);
        loginButton = (Button) findViewById(R.id.login);
        exitButton = (Button) findViewById(R.id.exit);
        acceleratorBox = (CheckBox) findViewById(R.id.open_accelerator);
        aboutView = (TextView) findViewById(R.id.about);
        acceleratorBox.setOnCheckedChangeListener(checkedListener);
        aboutView.setOnClickListener(clickListener);
        exitButton.setOnClickListener(clickListener);
        loginButton.setOnClickListener(clickListener);
    }
}
