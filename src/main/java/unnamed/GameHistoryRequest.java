/*
 * Requests one page of the user's played-game history and turns the games array of the reply into
 * AchievementGame objects. pageNo and pageSize go straight into the body as pn and sz.
 */
package unnamed;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;
import org.json.JSONStringer;

public class GameHistoryRequest extends BaseRequest
{
	public int pageNo;
	private int pageSize;

	public GameHistoryRequest(ResultCallback callback, int pageSize,
			int pageNo)
	{
		super(callback, 14);
		this.pageSize = pageSize;
		this.pageNo = pageNo;
	}
	
	@Override
	public byte getType()
	{
		return 1;
	}

	@Override
	public Object parse(byte[] content)
	{
		List gamesList = null;
		try
		{
			String data = CoreUtil.decodeBytes(content);
			gamesList = new ArrayList();
			JSONObject jobject = new JSONObject(data);
			// getJSONArray throws if games is missing, which makes the result null rather than an
			// empty list.
			JSONArray games = jobject.getJSONArray("games");
			int gameCount = games.length();
			for (int i=0; i<gameCount;i++)
			{
				// Every entry must be a JSON object; one bad entry discards the whole page.
				gamesList.add(new AchievementGame(games.getJSONObject(i)));
			}
			Logger2.logInfo(className, "games size" + gamesList.size());
		}
		catch (Exception e)
		{
			Logger2.logError(className, "parseData", e);
			gamesList = null;
		}
		return gamesList;
	}

	@Override
	public String getPath()
	{
		return "userGame/getHistoryList?sig=" + getSignedParams();
	}

	@Override
	public String buildParams()
	{
		JSONStringer js = new JSONStringer();
		String params = null;
		try
		{
			js.object();
			
			js.key("userId").value(AppConfigs.getUserId());
			js.key("sz").value(pageSize);
			js.key("pn").value(pageNo);
			
			js.endObject();
			
			params = js.toString();
		}
		catch (JSONException e)
		{
			Logger2.logError(className, "getPostData", e);
		}
		
		// Null when JSONException is thrown while building.
		return params;
	}
}
