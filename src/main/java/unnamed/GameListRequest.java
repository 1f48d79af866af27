/*
 * Fetches pages of the game catalogue and caches the first page. For page 0, buildParams loads the
 * last server timestamp into lastTimestamp, and parse on that same instance then caches the raw
 * reply, records the fetch time and the new server ts, and sets hasNew. The static helpers let
 * other code read the cached list: the per-user copy first, then the shared default copy written
 * by cacheGamesDefault. buildParams must run before parse on an instance so that lastTimestamp is
 * set.
 */
package unnamed;

import java.util.ArrayList;
import java.util.List;

import fentario.h5.CoreApp;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;
import org.json.JSONStringer;

public class GameListRequest extends BaseRequest
{
	public int pageNo;
	private int pageSize;
	public CoreEventListener listener;
	public int hasNew;
	private long lastTimestamp;

	public GameListRequest(ResultCallback callback, int pageSize,
			int pageNo, CoreEventListener listener)
	{
		super(callback, 6);
		this.pageSize = pageSize;
		this.pageNo = pageNo;
		this.listener = listener;
	}

	/**
	 * getJSONArray throws JSONException when games is absent, so callers see an exception rather
	 * than an empty list.
	 */
	public final static List parseGames(JSONObject gameJO) throws JSONException
	{
		ArrayList games = new ArrayList();

		JSONArray games_ = gameJO.getJSONArray("games");

		if (games_ != null)
		{
			int len = games_.length();
			for (int i = 0; i < len; i++)
			{
				JSONObject game = games_.getJSONObject(i);

				GameInfo info = new GameInfo(game);

				games.add(info);
			}
		}

		return games;
	}

	/**
	 * Returns null for any failure, including null or unparsable bytes.
	 */
	public final static List parseGamesBytes(byte[] data)
	{
		try
		{
			String content = CoreUtil.decodeBytes(data);
			JSONObject gameJO = new JSONObject(content);
			return parseGames(gameJO);
		}
		catch (Exception e)
		{
			Logger2.logError(GameListRequest.class.getSimpleName(),
					"parseGameData", e);
		}
		return null;
	}

	public final static void cacheGames(byte[] data)
	{
		CacheFiles.saveBin("WebGame/getGameList?"
				+ "_" + AppConfigs.getUserId(), data);
	}

	/**
	 * Falls back to the shared default cache only when the per-user file is missing or empty.
	 */
	public final static List loadCachedGames()
	{
		byte[] data = CacheFiles.loadBin("WebGame/getGameList?"
				+ "_" + AppConfigs.getUserId());
		if (data != null && data.length > 0)
		{
			return parseGamesBytes(data);
		}
		else
		{
			data = CacheFiles.loadBin("WebGame/getGameList?");
			return parseGamesBytes(data);
		}
	}

	public final static void cacheGamesDefault(byte[] data)
	{
		CacheFiles.saveBin("WebGame/getGameList?", data);
	}

	/**
	 * Time in milliseconds of the last page-0 fetch for this user, or 0 if there was none.
	 */
	public final static long getLastUpdateTime()
	{
		return SharedPrefs.getLong(CoreApp.getInstance(), "GameManager",
				"k_g_l_u_" + AppConfigs.getUserId(), 0);
	}

	@Override
	public byte getType()
	{
		return 1;
	}

	@Override
	public Object parse(byte[] content)
	{
		try
		{
			String data = CoreUtil.decodeBytes(content);
			JSONObject gameJO = new JSONObject(data);

			if (pageNo == 0)
			{
				final int userId = AppConfigs.getUserId();
				// Only page 0 replaces the cache, so later pages never overwrite the first page.
				cacheGames(content);
				SharedPrefs.put(CoreApp.getInstance(), "GameManager", "k_g_l_u_"
						+ userId, System.currentTimeMillis());
				// This server ts is what the next page-0 buildParams sends back.
				long ts = gameJO.optLong("ts");
				SharedPrefs.put(CoreApp.getInstance(), "GameManager",
						"k_g_l_c_ts_" + userId, ts);
				hasNew = gameJO.optInt("hasNew");
				
				// No stored timestamp before this fetch means a first load, so every game counts
				// as new and hasNew becomes Integer.MAX_VALUE.
				if (lastTimestamp == 0)
				{
					hasNew = Integer.MAX_VALUE;
				}
			}

			List games = parseGames(gameJO);

			return games;
		}
		catch (Exception e)
		{
			Logger2.logError(GameListRequest.class.getSimpleName(), "parseData", e);
		}

		return null;
	}

	@Override
	public String getPath()
	{
		return "WebGame/getGameList?sig=" + getSignedParams();
	}

	@Override
	public String buildParams()
	{
		JSONStringer js = new JSONStringer();
		String params = null;
		try
		{
			js.object();
			
			int userId = AppConfigs.getUserId();
			js.key("userId").value(userId);
			js.key("sz").value(pageSize);
			js.key("pn").value(pageNo);
			// A stored non-zero k_l_t_s value is passed on as status.
			int sTestStatus = SharedPrefs.getInt(CoreApp.getInstance(), "k_l_t_s", 0);
			if (sTestStatus != 0)
			{
				js.key("status").value(sTestStatus);
				Logger2.logInfo(className, "sTestStatus = " + sTestStatus);
			}
			
			// Other pages send whatever lastTimestamp already holds, which is 0 on a fresh
			// instance.
			if (pageNo == 0)
				lastTimestamp = SharedPrefs.getLong(CoreApp.getInstance(), "GameManager",
					"k_g_l_c_ts_" + userId, 0);
			
			js.key("ts").value("" + lastTimestamp);
			
			js.endObject();
			Logger2.logInfo(className, "getPostData : " + js.toString());
			params = js.toString();
		}
		catch (JSONException e)
		{
			Logger2.logError(className, "getPostData", e);
		}
		return params;
	}
}
