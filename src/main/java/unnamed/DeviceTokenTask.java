/*
 * Request that sends a user id and a push device token to the account/updateDeviceToken path for
 * PushTokenUploader, which also receives the result.
 */
package unnamed;

import org.json.JSONStringer;

class DeviceTokenTask extends BaseRequest {

    final PushTokenUploader owner;
    final int userId;
    final String deviceToken;
    DeviceTokenTask(PushTokenUploader owner, ResultCallback callback, int code, int userId, String deviceToken) {
        super(callback, code);
        this.owner = owner;
        this.userId = userId;
        this.deviceToken = deviceToken;
    }

    @Override
    public byte getType() {
        return 1;
    }

    @Override
    public Object parse(byte[] data) {
        // The reply body is ignored; a fresh empty object is returned as the parsed result.
        return new Object();
    }

    @Override
    public String getPath() {
        // The sig query value is RequestManager.hashWithToken applied to getParams(), so the path
        // depends on the JSON body built below.
        return "account/updateDeviceToken?sig=" + RequestManager.hashWithToken(getParams());
    }

    @Override
    protected String buildParams() {
        try {
            JSONStringer js = new JSONStringer();
            js.object();
            js.key("userId").value(userId);
            js.key("deviceToken").value(deviceToken);
            js.endObject();
            return js.toString();
        } catch (Exception e) {

        }
        // Reached only when building the JSON throws, in which case the body is null.
        return null;
    }
}
