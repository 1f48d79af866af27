/*
 * Holds one game's achievement: its game id, a numeric value, a display string and a timestamp
 * string. Records are built from database cursors through the fromCursor factories, from sync
 * replies, or directly. Being Serializable lets the upload path write them to cache files, and
 * toJson gives the desc/original pair.
 */
package unnamed;

import android.database.Cursor;

import java.io.Serializable;

import org.json.JSONException;
import org.json.JSONObject;
import org.json.JSONStringer;

/**
 * 成绩记录实体类
 */
public class AchievementRecord implements Serializable
{
	public String gameId;

	public double achievementData;

	/**
	 * Kept as a string; the cache file names and the doc-file character shift in
	 * AchievementUploadRequest use it, and getDocFile parses it as a long.
	 */
	public String timestamp;

	public String achievementDisplay;

	public AchievementRecord()
	{
	}

	public String getGameId()
	{
		return gameId;
	}

	public void setAchievementData(double achievementData)
	{
		this.achievementData = achievementData;
	}

	public void setAchievementDisplay(String achievementDisplay)
	{
		this.achievementDisplay = achievementDisplay;
	}

	public String getTimestamp()
	{
		return timestamp;
	}

	public String getAchievementDisplay()
	{
		return achievementDisplay;
	}

	public double getAchievementData()
	{
		return achievementData;
	}

	/**
	 * Builds the text with JSONStringer and parses it back into a JSONObject; returns null if
	 * either step throws JSONException.
	 */
	public JSONObject toJson()
	{
		JSONObject jobject = null;
		try
		{
		    String history = "";
			JSONStringer js = new JSONStringer();
			js.object();
			js.key("result_desc").value(getAchievementDisplay());
			js.key("result_original").value(getAchievementData());
			js.endObject();
			history = js.toString();
			jobject = new JSONObject(history);
		}
		catch (JSONException e)
		{
			e.printStackTrace();
		}
		return jobject;
	}

	/**
	 * Expects the cursor to be already positioned on a row that has all four columns;
	 * getColumnIndex returns -1 for a column that is missing.
	 */
	public static AchievementRecord fromCursor(Cursor cursor)
	{
		AchievementRecord ac = new AchievementRecord();
		ac.gameId = cursor.getString(cursor
				.getColumnIndex("gameId"));
		ac.achievementDisplay = cursor.getString(cursor
				.getColumnIndex("achievement_display"));
		ac.achievementData = cursor.getDouble(cursor
				.getColumnIndex("achievement_data"));
		ac.timestamp = cursor
				.getString(cursor.getColumnIndex("ts"));
		return ac;
	}

	/**
	 * Reads only gameId and ts, so achievementData stays 0 and achievementDisplay stays null.
	 * fromCursorLite reads the same two columns.
	 */
	public static AchievementRecord fromCursorTimestamp(Cursor cursor)
	{
		AchievementRecord ac = new AchievementRecord();
		ac.gameId = cursor.getString(cursor
				.getColumnIndex("gameId"));
		ac.timestamp = cursor
				.getString(cursor.getColumnIndex("ts"));
		return ac;
	}

	public static AchievementRecord fromCursorLite(Cursor cursor)
	{
		AchievementRecord ac = new AchievementRecord();
		ac.gameId = cursor.getString(cursor
				.getColumnIndex("gameId"));
		ac.timestamp = cursor
				.getString(cursor.getColumnIndex("ts"));
		return ac;
	}
}
