/*
 * Parses the server's banner JSON into Banner objects plus a sign string, falling back to an empty
 * list on any parse failure.
 */
package unnamed;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * The carousel's banners as the server sends them, with the sign that identifies this set. Empty
 * text or text that is not a banner list gives no banners and an empty sign.
 */
public class BannerList
{
    public List banners = new ArrayList();
    public String sign = "";

    public BannerList(String json)
    {
        try
        {
            JSONObject root = new JSONObject(json);
            // A missing "banners" key throws here and lands in the catch, before sign is read.
            JSONArray array = root.getJSONArray("banners");
            for (int i = 0; i < array.length(); i++)
            {
                banners.add(new Banner(array.getJSONObject(i)));
            }
            sign = root.optString("sign");
        }
        catch (Exception e)
        {
            // Drops banners added before a bad entry, so the list is all or nothing; sign stays ""
            // because it is only set after the loop.
            banners.clear();
        }
    }
}
