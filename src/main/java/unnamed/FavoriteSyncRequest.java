/*
 * Syncs the user's game archive list both ways. buildParams sends the historyList entries as
 * addGames and the favoriteList entries as delGames, with timestamps clamped to now, plus the last
 * sync version. parse reads the server's games and delGames into a SyncPayload and stores the new
 * version. The version lives in SharedPrefs under RequestSyncFavorite<userId>/k_l_t, so one call's
 * parse must finish before the next buildParams if the server is to see the latest version.
 */
package unnamed;

import java.util.ArrayList;

import fentario.h5.CoreApp;

import org.json.JSONArray;
import org.json.JSONObject;
import org.json.JSONStringer;

public class FavoriteSyncRequest extends BaseRequest
{
	private FavoritesRequest request;
	
	public FavoriteSyncRequest(ResultCallback callback,
			final FavoritesRequest request)
	{
		super(callback, 16);
		this.request = request;
	}
	
	/**
	 * Replaces a timestamp later than currentTime with currentTime: "2000" with currentTime 1500
	 * becomes "1500". Earlier values come back as the original string, unchanged.
	 */
	private final static String clampTimestamp(String timestamp, long currentTime)
	{
		long time = CoreUtil.parseLongSafe(timestamp);
		if (time > currentTime)
		{
			timestamp = currentTime + "";
		}
		
		return timestamp;
	}

	/**
	 * Defaults to the empty string here, but buildParams sends "0" when nothing is stored.
	 */
	public final static String loadSyncVersion()
	{
		return SharedPrefs.getString(CoreApp.getInstance(), 
				"RequestSyncFavorite" + AppConfigs.getUserId(), 
				"k_l_t", "");
	}

	@Override
	public byte getType()
	{
		return 1;
	}

	@Override
	public Object parse(byte[] content)
	{
		SyncPayload result = null;
		try
		{
			String data = CoreUtil.decodeBytes(content);
			JSONObject jobject = new JSONObject(data);
			JSONArray scores = jobject.optJSONArray("games");
			JSONObject jsonRecord;
			result = new SyncPayload();
			if (scores != null)
			{
				// histories holds AchievementGame objects built from games and stays null when
				// that array is absent.
				result.histories = new ArrayList<>();
				for (int i=0;i < scores.length(); i++)
				{
					result.histories.add(new AchievementGame(scores.getJSONObject(i)));
				}
			}
			
			scores = jobject.optJSONArray("delGames");
			if (scores != null)
			{
				// Each delGames entry becomes an AchievementRecord with only gameId and timestamp
				// set.
				result.favorites = new ArrayList<>();
				AchievementRecord record;
				for (int i=0;i < scores.length(); i++)
				{
					record = new AchievementRecord();
					jsonRecord = scores.getJSONObject(i);
					record.gameId = jsonRecord.optString("gameId");
					record.timestamp = jsonRecord.optString("timestamp");
					result.favorites.add(record);
				}
			}
			// Stored even when both arrays are missing; a reply without v resets the version to
			// "0".
			String version = jobject.optString("v", "0");
			SharedPrefs.put(CoreApp.getInstance(),
					"RequestSyncFavorite" + AppConfigs.getUserId(), "k_l_t", version);
		}
		catch (Exception e)
		{
			Logger2.logError("RequestSyncScores", "parseData", e);
			result = null;
		}
		return result;
	}

	@Override
	public String getPath()
	{
		return "userGame/syncArchiveList?sig=" + getSignedParams();
	}

	@Override
	protected String buildParams()
	{
		String params = null;
		try
		{
			// Taken once, so every clamped timestamp and the ts field share the same instant.
			long currentTime = System.currentTimeMillis();
			JSONStringer js = new JSONStringer();
			js.object();
			
			js.key("userId").value(AppConfigs.getUserId());
			js.key("addGames").array();
			if (request != null && request.historyList != null)
			{
				for (int i = 0; i < request.historyList.size(); i++)
				{
					js.object();
					js.key("gameId").value(((AchievementRecord) request.historyList.get(i)).getGameId());
					js.key("timestamp").value(clampTimestamp(((AchievementRecord) request.historyList.get(i))
							.getTimestamp(), currentTime));
					js.endObject();
				}
			}
			js.endArray();
			js.key("delGames").array();
			if (request != null && request.favoriteList != null)
			{
				for (int i = 0; i < request.favoriteList.size(); i++)
				{
					js.object();
					js.key("gameId").value(((AchievementRecord) request.favoriteList.get(i)).getGameId());
					js.key("timestamp").value(clampTimestamp(((AchievementRecord) request.favoriteList.get(i))
							.getTimestamp(), currentTime));
					js.endObject();
				}
			}
			js.endArray();
			js.key("ts").value("" + currentTime);
			js.key("v").value(SharedPrefs.getString(CoreApp.getInstance(), 
					"RequestSyncFavorite" + AppConfigs.getUserId(), "k_l_t", "0"));
			js.endObject();
			params = js.toString();
		}
		catch (Exception e)
		{
			Logger2.logError("RequestSyncScores", "generatePostContent", e);
			// On failure the body is this fixed string instead of JSON.
			params = "RequestSyncFavorite";
		}
		return params;
	}

}
