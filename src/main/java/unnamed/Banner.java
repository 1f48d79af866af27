/*
 * Holds one carousel banner's three strings, read once from its JSON object and fixed afterwards.
 */
package unnamed;

import org.json.JSONObject;

/**
 * One page of the game tab's carousel: an image and the link it opens.
 */
public class Banner
{
    private final String actionUrl;
    private final String photoUrl;
    private final String text;

    public Banner(JSONObject json)
    {
        // optString gives an empty string for a key that is missing, so an absent field never
        // leaves a null here.
        actionUrl = json.optString("actionUrl");
        photoUrl = json.optString("photoUrl");
        text = json.optString("text");
    }

    public String getActionUrl()
    {
        return actionUrl;
    }

    /** A path on the photo domain. */
    public String getPhotoUrl()
    {
        return photoUrl;
    }

    public String getText()
    {
        return text;
    }
}
