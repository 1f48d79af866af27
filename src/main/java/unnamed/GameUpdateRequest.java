/*
 * Asks the server which of the given games have updates and returns them as GameInfo objects.
 * gameIds and pmts are sent as two separate JSON arrays, each in its given order.
 */
package unnamed;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;
import org.json.JSONStringer;

public class GameUpdateRequest extends BaseRequest
{
	private String[] gameIds;
	private String[] pmts;
	public GameUpdateRequest(ResultCallback callback, String[] gameIds, String[] pmts)
	{
		super(callback, 19);
		this.gameIds = gameIds;
		this.pmts = pmts;
	}
	
	@Override
	public byte getType()
	{
		return 1;
	}
	
	@Override
	public Object parse(byte[] content)
	{
		ArrayList gamesList = null;
		try
		{
			JSONObject jobject = new JSONObject(CoreUtil.decodeBytes(content));
			// A reply without games throws, and the method returns null instead of an empty list.
			JSONArray games = jobject.getJSONArray("games");
			int gameCount = games.length();
			gamesList = new ArrayList(gameCount);
			for (int i=0; i<gameCount;i++)
			{
				gamesList.add(new GameInfo(games.getJSONObject(i)));
			}
		}
		catch (JSONException e)
		{
			e.printStackTrace();
			gamesList = null;
		}
		return gamesList;
	}

	@Override
	public String getPath()
	{
		return "webGame/checkGamesUpdate?sig=" + getSignedParams();
	}

	@Override
	protected String buildParams()
	{
		String params = null;
		JSONStringer js = new JSONStringer();
		try
		{
			js.object().key("userId").value(AppConfigs.getUserId())
			.key("gameIds").array();
			// Both arrays must be non-null; a NullPointerException is not caught here because only
			// JSONException is handled.
			for (int i=0; i < gameIds.length; i++)
			{
				js.value(gameIds[i]);
			}
			js.endArray().key("pmts").array();
			for (int i=0; i < pmts.length; i++)
			{
				js.value(pmts[i]);
			}
			js.endArray();
			js.endObject();
			params =  js.toString();
		}
		catch (JSONException e)
		{
			Logger2.logError(className, "getPostData", e);
		}
		
		// Null if building throws JSONException.
		return params;
	}

}
