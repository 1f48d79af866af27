/*
 * Stand-in for a ShareSDK platform (QQ, QZone, Weibo, WeChat, Moments). No social app runs under
 * this build, so the platform answers as the device would: an app that is not installed reports
 * error code 9 on WeChat; otherwise a share or sign-in is confirmed by the user and completes, and
 * a user who backs out cancels. Which of these happens is the device's state, set with
 * setInstalled and setUserAnswer.
 */
package cn.sharesdk.framework;

import android.content.Context;
import android.content.SharedPreferences;

import java.util.HashMap;
import java.util.UUID;

public class Platform {
    public static final int SHARE_WEBPAGE = 4;
    public static final int ACTION_AUTHORIZING = 1;
    public static final int ACTION_SHARE = 9;

    /** What the user does in the platform's own screen. */
    public enum UserAnswer { CONFIRM, CANCEL }

    public static class ShareParams {
        public String text;
        public String title;
        private final HashMap<String, Object> values = new HashMap<String, Object>();

        public void setShareType(int type) { values.put("shareType", type); }
        public void setUrl(String url) { values.put("url", url); }
        public void setImageUrl(String url) { values.put("imageUrl", url); }
        public void setImagePath(String path) { values.put("imagePath", path); }
        public void setSite(String site) { values.put("site", site); }
        public void setSiteUrl(String url) { values.put("siteUrl", url); }
        public void setTitle(String title) { this.title = title; }
        public void setTitleUrl(String url) { values.put("titleUrl", url); }
        public void setText(String text) { this.text = text; }

        public HashMap<String, Object> toMap() {
            HashMap<String, Object> map = new HashMap<String, Object>(values);
            map.put("text", text);
            map.put("title", title);
            return map;
        }
    }

    private final String name;
    private PlatformActionListener listener;
    private boolean installed = true;
    private UserAnswer answer = UserAnswer.CONFIRM;
    private ShareParams lastShare;

    Platform(String name) {
        this.name = name;
    }

    public String getName() {
        return name;
    }

    public void setPlatformActionListener(PlatformActionListener l) {
        listener = l;
    }

    public void setInstalled(boolean installed) {
        this.installed = installed;
    }

    public void setUserAnswer(UserAnswer answer) {
        this.answer = answer;
    }

    public ShareParams getLastShare() {
        return lastShare;
    }

    public void share(ShareParams params) {
        if (finish(ACTION_SHARE)) {
            lastShare = params;
            listener.onComplete(this, ACTION_SHARE, params.toMap());
        }
    }

    /** Signs in with the account this device holds for the platform, or reports why it can't. */
    public void authorize() {
        if (finish(ACTION_AUTHORIZING)) {
            SharedPreferences prefs = getAccounts();
            HashMap<String, Object> user = new HashMap<String, Object>();
            user.put("id", prefs.getString(name, null));
            user.put("nickname", name + " " + prefs.getString(name, "").substring(0, 6));
            user.put("icon", "");
            listener.onComplete(this, ACTION_AUTHORIZING, user);
        }
    }

    public boolean isValid() {
        return getAccounts().contains(name);
    }

    public void removeAccount() {
        getAccounts().edit().remove(name).commit();
    }

    private boolean finish(int action) {
        if (listener == null) {
            return false;
        }
        if (!installed) {
            listener.onError(this, action, new IllegalStateException(name + " is not installed"));
            return false;
        }
        if (answer == UserAnswer.CANCEL) {
            listener.onCancel(this, action);
            return false;
        }
        if (action == ACTION_AUTHORIZING && !isValid()) {
            getAccounts().edit().putString(name, UUID.randomUUID().toString().replace("-", "")).commit();
        }
        return true;
    }

    private SharedPreferences getAccounts() {
        return ShareSDK.getContext().getSharedPreferences("sharesdk_accounts", Context.MODE_PRIVATE);
    }
}
