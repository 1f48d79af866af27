/*
 * Sends the achievement records held by a ReportRequest to the server and turns the reply back
 * into AchievementRecord objects. buildParams reads report.reportList to make the POST body,
 * getPath signs it, and parse maps the reply's achievements array onto records field by field.
 */
package unnamed;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;
import org.json.JSONStringer;

public class AchievementSyncRequest extends BaseRequest
{
	/**
	 * Source of the records to send; its reportList must hold only AchievementRecord entries,
	 * because each entry is cast.
	 */
	private ReportRequest report;

	public AchievementSyncRequest(ResultCallback callback, ReportRequest report)
	{
		super(callback, 17);
		this.report = report;
	}
	
	@Override
	public byte getType()
	{
		return 1;
	}

	@Override
	public Object parse(byte[] content)
	{
		// Stays null when the reply has no achievements array or parsing throws, so callers must
		// handle null as well as an empty list.
		List scores = null;
		try
		{
			String data = CoreUtil.decodeBytes(content);
			JSONObject jobject = new JSONObject(data);
			JSONArray array = jobject.optJSONArray("achievements");
			JSONObject jsonRecord;
			AchievementRecord record;
			if (array != null)
			{
				scores = new ArrayList(array.length());
				for (int i=0;i < array.length(); i++)
				{
					jsonRecord = array.getJSONObject(i);
					record = new AchievementRecord();
					record.gameId = jsonRecord.optString("gameId");
					record.achievementData = jsonRecord.optDouble("achievementData");
					record.achievementDisplay = jsonRecord.optString("achievementDisplay");
					// The reply uses the key ts for the timestamp, the same key buildParams sends.
					record.timestamp = jsonRecord.optString("ts");
					scores.add(record);
				}
			}
		}
		catch (Exception e)
		{
			scores = null;
			Logger2.logError("RequestSyncScores", "parseData", e);
		}
		return scores;
	}

	@Override
	public String getPath()
	{
		return "userGame/syncGameAchievement?sig=" + getSignedParams();
	}

	@Override
	protected String buildParams()
	{
		String params = null;
		try
		{
			JSONStringer js = new JSONStringer();
			js.object();
			js.key("userId").value(AppConfigs.getUserId());

			js.key("achievements").array();
			List records = report.reportList;
			AchievementRecord record;
			Iterator iterator = records.iterator();
			while (iterator.hasNext())
			{
				record = (AchievementRecord) iterator.next();
				js.object();
				js.key("gameId").value(record.gameId);
				js.key("achievementDisplay").value(record.achievementDisplay);
				// Sent as a string, so a value of 12.5 goes out as "12.5"; the upload request
				// instead truncates it to an int.
				js.key("achievementData").value(record.achievementData + "");
				js.key("ts").value(record.timestamp);
				js.endObject();
			}
			js.endArray();
			js.endObject();
			params = js.toString();
		}
		catch (Exception e)
		{
			Logger2.logError("RequestSyncScores", "generatePostContent", e);
			// On failure the body falls back to className instead of JSON.
			params = className;
		}
		return params;
	}
}
