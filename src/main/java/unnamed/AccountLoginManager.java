/*
 * Both sign-in paths end in a LoginRequest. A platform sign-in sends one after the platform
 * authorizes, and a device sign-in sends one at once. Request answers reach onResult, which posts
 * message 1 or 2 back to this manager as a CoreEventListener, and onEvent then stores the answer
 * and tells the waiting side. Only one LoginListener is held, and each login call replaces it.
 */
package unnamed;

import java.util.HashMap;
import java.util.concurrent.atomic.AtomicBoolean;

import cn.sharesdk.framework.Platform;
import cn.sharesdk.framework.PlatformActionListener;

import fentario.h5.CoreApp;

import org.json.JSONObject;

/**
 * Signs the user in and out. A sign-in goes to the server with a platform account or with the
 * device; the answer is stored in AppConfigs, the LoginListener is told, and 65537 fires with 1
 * (signed in) or 0 (failed). A device the server no longer takes is answered with user id 0.
 */
public class AccountLoginManager extends AbstractCoreManager implements ResultCallback, CoreEventListener
{
    public interface LoginListener
    {
        void onLoginError(int errorCode);

        void onLoginSuccess(boolean isNewUser, boolean forceLogin);
    }

    /**
     * The listener from the latest login call. onEvent reads it once at its start; init and
     * release set it to null.
     */
    private LoginListener loginListener;
    /** Set while a device sign-in is under way, and kept after the server rejects the device. */
    private final AtomicBoolean deviceLogin = new AtomicBoolean();

    @Override
    public int getModuleId()
    {
        return 0x10000;
    }

    public void init()
    {
        loginListener = null;
    }

    public void onRestart()
    {
    }

    /** A signed-in start fetches the user's token at once. */
    public void onStart()
    {
        RequestManager.requestToken(false);
    }

    public void reset()
    {
        // clearListeners is static, so this removes the listeners of every manager, not only this
        // one.
        AbstractCoreManager.clearListeners();
    }

    public void release()
    {
        loginListener = null;
    }

    /** Signs in with the platform's account; timeout is in milliseconds. */
    public void login(final Platform platform, final int timeout, LoginListener listener)
    {
        loginListener = listener;
        // The callbacks are set on every login. A platform error posts message 2 with 1 and a
        // cancel posts it with 2, so onLoginError receives 1 for an error, 2 for a cancel, or a
        // request's failure status.
        platform.setPlatformActionListener(new PlatformActionListener()
        {
            @Override
            public void onComplete(Platform p, int action, HashMap<String, Object> user)
            {
                // The platform's id, nickname and icon become openId, name and avatar, and the
                // platform name becomes the source.
                new LoginRequest(AccountLoginManager.this, p.getName(), (String) user.get("id"),
                    (String) user.get("nickname"), (String) user.get("icon")).scheduleAfter(timeout);
            }

            @Override
            public void onError(Platform p, int action, Throwable error)
            {
                new MessageSender(AccountLoginManager.this, 2).send(null, 1, 0);
            }

            @Override
            public void onCancel(Platform p, int action)
            {
                new MessageSender(AccountLoginManager.this, 2).send(null, 2, 0);
            }
        });
        platform.authorize();
    }

    /** Signs in as this device. */
    public void login(LoginListener listener)
    {
        // A call made while the flag is set returns at once, and its listener is never told
        // anything.
        if (!deviceLogin.compareAndSet(false, true))
        {
            return;
        }
        loginListener = listener;
        new LoginRequest(this, null, CoreApp.getDeviceIdentifier(), null, null).scheduleAfter(20000);
    }

    public void logout(int code)
    {
        // Resets the stored account and turns it off, then forgets both the platform sign-in and
        // the device sign-in.
        AppConfigs.updateConfig(0, "", null);
        AppConfigs.setEnabled(false);
        AppConfigs.saveAccountLogin(null);
        AppConfigs.saveDeviceLogin(false);
    }

    @Override
    public void onResult(int requestId, int requestCode, Object result, BaseRequest request)
    {
        // A success posts message 1 carrying the parsed answer, and a failure posts message 2 with
        // the status as arg1.
        new MessageSender(this, 1).send(result);
    }

    @Override
    public void onResult(int requestId, int requestCode, int status, BaseRequest request)
    {
        new MessageSender(this, 2).send(null, status, 0);
    }

    /** 1: the server's answer to a sign-in, 2: a sign-in that failed with the given code. */
    @Override
    public void onEvent(int what, int arg1, int arg2, Object obj)
    {
        LoginListener listener = loginListener;
        // For message 2 the && stops before the cast, so a null obj is never read. For message 1
        // the flag is set only when userId is 0: a user id of 7 clears it, and 0 keeps device
        // sign-in blocked.
        deviceLogin.set(what == 1 && ((LoginRequest.Answer) obj).userId == 0);
        if (what == 1)
        {
            LoginRequest.Answer answer = (LoginRequest.Answer) obj;
            AppConfigs.updateConfig(answer.userId, answer.secret, answer.user);
            AppConfigs.setEnabled(true);
            // A null source means this was a device sign-in.
            if (answer.source == null)
            {
                AppConfigs.saveDeviceLogin(true);
            }
            else
            {
                AppConfigs.saveAccountLogin(answer.source);
            }
            // The token is requested after every stored answer, including one with user id 0.
            RequestManager.requestToken(true);
            // A user id of 0 is still stored and enabled above, but it skips this block and takes
            // the failure path below.
            if (answer.userId != 0)
            {
                if (listener != null)
                {
                    // The second argument is true for a platform sign-in and false for a device
                    // sign-in.
                    listener.onLoginSuccess(answer.isNew, answer.source != null);
                }
                fireEvent(65537, 1);
                // Returning here keeps the failure path from also running.
                return;
            }
        }
        if (listener != null)
        {
            listener.onLoginError(arg1);
        }
        fireEvent(65537, 0);
    }

    /** The sign-in request: account/login, answered with the user's id, secret and profile. */
    static class LoginRequest extends BaseRequest
    {
        static class Answer
        {
            int userId;
            String secret;
            boolean isNew;
            JSONObject user;
            String source;
        }

        /**
         * Null for a device sign-in.
         */
        private final String source;
        private final String openId;
        private final String name;
        private final String avatar;

        LoginRequest(ResultCallback callback, String source, String openId, String name, String avatar)
        {
            super(callback, 23);
            this.source = source;
            this.openId = openId;
            this.name = name;
            this.avatar = avatar;
        }

        @Override
        public byte getType()
        {
            return 7;
        }

        @Override
        public String getPath()
        {
            return "account/login";
        }

        @Override
        protected String buildParams()
        {
            try
            {
                JSONObject json = new JSONObject();
                // A device sign-in sends "device" as the source, and the device identifier as both
                // openId and deviceId.
                json.put("source", source == null ? "device" : source);
                json.put("openId", openId);
                json.put("deviceId", CoreApp.getDeviceIdentifier());
                // putOpt leaves out a null value, so a device request carries no name and no
                // avatar.
                json.putOpt("name", name);
                json.putOpt("avatar", avatar);
                return json.toString();
            }
            catch (Exception e)
            {
                // A JSON error gives null rather than an exception.
                return null;
            }
        }

        @Override
        public Object parse(byte[] data)
        {
            try
            {
                JSONObject json = new JSONObject(CoreUtil.decodeBytes(data));
                Answer answer = new Answer();
                // userId, secret and user are required: a missing one throws, so parse logs it and
                // returns null. isNew reads as false when absent.
                answer.userId = json.getInt("userId");
                answer.secret = json.getString("secret");
                answer.isNew = json.optBoolean("isNew");
                answer.user = json.getJSONObject("user");
                // The answer carries this request's source, which lets onEvent tell a platform
                // sign-in from a device one.
                answer.source = source;
                return answer;
            }
            catch (Exception e)
            {
                Logger2.logError(className, "parse", e);
                return null;
            }
        }
    }
}
