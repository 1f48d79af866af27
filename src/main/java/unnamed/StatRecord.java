/*
 * Builder for one stat entry: an id, a creation timestamp and key-value params, written out by
 * toString as a single-line JSON object.
 */
package unnamed;

import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONStringer;

public class StatRecord {
    public int id;
    public long timestamp;

    private HashMap params;

    public StatRecord() {
        // The default id of -1 leaves id and ts out of the output.
        this(-1);
    }

    public StatRecord(int id) {
        this.id = id;
        this.timestamp = System.currentTimeMillis();
        this.params = new HashMap();
    }

    public StatRecord putInt(String key, int val) {
        // A repeated key overwrites the earlier value, whatever its type.
        params.put(key, val);
        return this;
    }

    public StatRecord putLong(String key, long val) {
        params.put(key, val);
        return this;
    }

    public StatRecord putString(String key, String val) {
        params.put(key, val);
        return this;
    }

    @Override
    public String toString() {
        JSONStringer js = new JSONStringer();
        try {
            js.object();
            // Only ids above 0 emit id and ts. For example, new StatRecord(5).putInt("n", 2) gives
            // id, then ts, then n; with several params, they follow in HashMap iteration order.
            if (id > 0) {
                js.key("id").value(id);
                js.key("ts").value(timestamp);
            }

            if (params.size() > 0) {
                Iterator<Map.Entry<String, Object>> i = params.entrySet().iterator();
                Map.Entry<String, Object> entry;
                while (i.hasNext()) {
                    entry = i.next();
                    js.key(entry.getKey()).value(entry.getValue());
                }
            }
            js.endObject();
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return js.toString();
    }
}
