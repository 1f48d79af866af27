/*
 * Holds a notice parsed from a JSON string. Text that is not valid JSON becomes the content as is,
 * with title and msg left null.
 */
package unnamed;

import java.io.Serializable;

import org.json.JSONException;
import org.json.JSONObject;

public class Notice implements Serializable {
    private String title;
    private String content;
    private String msg;

    public Notice(String strData) {
        try {
            JSONObject msgJson = new JSONObject(strData);
            // optString yields empty strings, not null, for missing keys.
            title = msgJson.optString("title");
            content = msgJson.optString("content");
            msg = msgJson.optString("msg");
        } catch (JSONException e) {
            content = strData;
        }
    }

    public String getTitle() {
        return title;
    }

    public String getContent() {
        return content;
    }
}
