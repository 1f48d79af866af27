/*
 * Builds the signed request that reports play history. Its JSON body carries the user id, the
 * current time in milliseconds and one gameId/ts pair for each AchievementRecord in the list given
 * to the constructor.
 */
package unnamed;

import java.util.List;

import org.json.JSONException;
import org.json.JSONStringer;

public class AddHistoryRequest extends BaseRequest
{

    public AddHistoryRequest(ResultCallback resultcallback, List list)
    {
        super(resultcallback, 9);
        histories = list;
    }

    @Override
    public byte getType()
    {
        return 1;
    }

    @Override
    public Object parse(byte[] content)
    {
        // The response body is never read; any non-null object is returned as the parse result.
        return new Object();
    }

    @Override
    public String getPath()
    {
        return "userGame/addHistory?sig=" + getSignedParams();
    }

    @Override
    public String buildParams()
    {
        JSONStringer jsonstringer = new JSONStringer();
        String params;
        try
        {
            jsonstringer.object();
            jsonstringer.key("userId").value(AppConfigs.getUserId());
            jsonstringer.key("ts").value(System.currentTimeMillis());
            jsonstringer.key("history").array();
            // A null or empty list still yields a well-formed body with an empty history array.
            if(!CoreUtil.isEmptyList(histories))
            {
                for(AchievementRecord achievementrecord : (List<AchievementRecord>) histories)
                {
                    jsonstringer.object();
                    jsonstringer.key("gameId").value(achievementrecord.gameId);
                    jsonstringer.key("ts").value(achievementrecord.timestamp);
                    jsonstringer.endObject();
                }

            }
            jsonstringer.endArray();
            jsonstringer.endObject();
            params = jsonstringer.toString();
        }
        catch(JSONException jsonexception)
        {
            // On a JSON error the body becomes null and the failure is logged under the name
            // getPostData.
            Logger2.logError(className, "getPostData", jsonexception);
            params = null;
        }
        return params;
    }

    private List histories;
}
