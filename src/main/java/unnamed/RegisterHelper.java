/*
 * Registers the current user for an activity id. requestRegister posts event 1 to
 * RegisterStartListener, which calls startRegister. That shows a progress dialog and schedules a
 * RegisterTask whose outcome returns through RegisterResultListener. The success or failure
 * handler then closes the dialog and calls the optional RegisterCallback.
 */
package unnamed;

import fentario.h5.ui.BaseActivity;

import org.json.JSONStringer;

public class RegisterHelper {

    String activityId;
    public BaseActivity activity;
    RegisterCallback callback;

    public RegisterHelper(String activityId, BaseActivity activity) {
        this.activity = activity;
        this.activityId = activityId;
    }

    /**
     * Uses its argument, not the field; RegisterStartListener passes the field in.
     */
    void startRegister(String activityId) {
        activity.showProgress(activity.getText(R.string.activity_register).toString(), true);
        // The request is scheduled after 20 * 1000 = 20000 ms, the same delay as the other
        // requests here.
        new RegisterTask(new RegisterResultListener(this), activityId).scheduleAfter(20 * 1000);
    }

    public void requestRegister() {
        new MessageSender(new RegisterStartListener(this), 1).send(null);
    }

    public void setCallback(RegisterCallback c) {
        this.callback = c;
    }

    public interface RegisterCallback {
        void onResult(boolean succeed);
    }

    class RegisterTask extends BaseRequest {
        String activityId;

        public RegisterTask(ResultCallback callback, String activityId) {
            super(callback, 22);
            this.activityId = activityId;
        }

        @Override
        public byte getType() {
            return 1;
        }

        @Override
        public Object parse(byte[] data) {
            // The reply content is ignored and an empty string is the parsed result.
            return "";
        }

        @Override
        public String getPath() {
            return "activity/registerActivity?sig=" + getSignedParams();
        }

        @Override
        protected String buildParams() {
            String param = "";
            try {
                JSONStringer js = new JSONStringer().object();
                js.key("userId").value(AppConfigs.getUserId());
                js.key("activityId").value(activityId);
                js.endObject();
                param = js.toString();
            } catch (Exception ignored) {
            }
            // If building the JSON throws, the body is an empty string rather than null.
            return param;
        }
    }
}
