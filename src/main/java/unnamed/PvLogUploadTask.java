/*
 * Request that reads a file of one JSON object per line and posts the objects, with the user id
 * and a timestamp, to event/uploadPVLog. The body is built once and cached, so repeated
 * buildParams calls return the same ts and logs even if the file changes.
 */
package unnamed;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStreamReader;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class PvLogUploadTask extends BaseRequest {

    boolean includeUserInfo = true;
    String filePath;
    String cachedJson;

    public PvLogUploadTask(ResultCallback callback, String path, boolean includeUserInfo) {
        super(callback, 1);
        filePath = path;
        this.includeUserInfo = includeUserInfo;
    }

    @Override
    public byte getType() {
        return 7;
    }

    @Override
    public Object parse(byte[] data) {
        // Reply content is ignored; a new empty object is returned.
        return new Object();
    }

    @Override
    public String getPath() {
        return "event/uploadPVLog";
    }

    @Override
    public String buildParams() {
        // cachedJson stays null if a JSONException aborts the build. For example, a line that is
        // not a JSON object makes new JSONObject throw, the finally closes the reader, the outer
        // catch logs it, and the next call rebuilds.
        if (cachedJson == null) {
            JSONObject root = new JSONObject();
            try {
                int userId = AppConfigs.getUserId();
                root.put("userId", userId);
                root.put("ts", System.currentTimeMillis());

                JSONArray jsonArray = new JSONArray();
                BufferedReader in = null;
                try {
                    in = new BufferedReader(new InputStreamReader(new FileInputStream(new File(filePath))));
                    String line;
                    // Reading stops at the first null or empty line, so lines after a blank one
                    // are not sent.
                    while (!CoreUtil.isNullOrEmpty(line = in.readLine())) {
                        jsonArray.put(new JSONObject(line));
                    }
                    // The logs key is added only after a full read; a missing or unreadable file
                    // leaves a body with only userId and ts.
                    root.put("logs", jsonArray);
                } catch (FileNotFoundException e) {
                    e.printStackTrace();
                } catch (IOException e) {
                    e.printStackTrace();
                } finally {
                    if (in != null) {
                        try {
                            in.close();
                        } catch (IOException e) {
                            e.printStackTrace();
                        }
                    }
                }
                cachedJson = root.toString();
                Logger2.logInfo("UploadPVLog", cachedJson);
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
        return cachedJson;
    }
}
