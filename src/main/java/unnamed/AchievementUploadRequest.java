/*
 * Keeps achievements for an activity in local cache files and uploads them, sending only the best
 * value per game. cacheAchievement writes each record as XOR-masked serialized bytes in a pic file
 * and the MD5 of those bytes in a doc file; loadCachedAchievements reverses this and keeps only
 * records whose hash and file name check out. resumePendingUploads scans the pic folders and
 * schedules one upload, guarded by the static uploading flag that UploadRequestListener resets; on
 * success those records' files are deleted. Uploaded scores are kept in SharedPrefs by
 * UploadCompleteCallback and ScoreSubmitCallback and read back by getUploadedScore.
 */
package unnamed;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;

import fentario.h5.CoreApp;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;
import org.json.JSONStringer;

public class AchievementUploadRequest extends BaseRequest
{
	AchievementRecord[] scores;
	String activityId;
	public AchievementUploadRequest(ResultCallback callback, 
			String activityId, AchievementRecord... scores)
	{
		super(callback, 18);
		this.scores = scores;
		this.activityId = activityId;
	}
	
	/**
	 * Reads the score stored under RequestUploadScore_<id>_<gameId> for the current user id;
	 * Integer.MIN_VALUE means nothing was stored.
	 */
	public static int getUploadedScore(String id, String gameId)
	{
		return SharedPrefs.getInt(CoreApp.getInstance(), 
				"RequestUploadScore_" + 
				id + "_" + gameId, "" +  AppConfigs.getUserId(), Integer.MIN_VALUE);
	}
	
	/**
	 * Shared by all instances. resumePendingUploads sets it when it schedules a request, and
	 * UploadRequestListener clears it on either outcome, so only one scheduled upload is in flight
	 * at a time.
	 */
	static boolean uploading = false;

	/**
	 * The score reaches SharedPrefs only when the posted message is delivered to
	 * ScoreSubmitCallback, not during this call.
	 */
	public static void submitScore(String id, String scoreTableId, int score)
	{
		ScoreSubmitCallback cb = new ScoreSubmitCallback(id, scoreTableId, score);
		MessageSender sender = new MessageSender(cb, 0);
		sender.send(null);
	}

	private static byte xorKey = 0x61;

	public static void cacheAchievement(String activityId, AchievementRecord achievement)
	{
		byte[] data = CoreUtil.serialize(achievement);
		// The hash is taken from the plain serialized bytes before the loop below XORs data in
		// place, so loadCachedAchievements must undo the XOR before it hashes again.
		byte[] sig = CoreUtil.md5(data);
		if (data != null && data.length > 0)
		{
			for (int i = 0; i < data.length; i++)
			{
				data[i] ^= xorKey;
			}
		}
		CacheFiles.writeBinFile(getPicFile(activityId, achievement), data);
		CacheFiles.writeBinFile(getDocFile(activityId, achievement), sig);
	}
	
	/**
	 * Deletes both the pic and the doc file of every non-null record; null slots left by failed
	 * loads are skipped.
	 */
	static void clearCachedAchievements(String activityId, AchievementRecord[] scores)
	{
		File file = null;
		for(AchievementRecord score: scores)
		{
			if (score != null)
			{
				Logger2.logInfo("clearLocal", score.achievementDisplay);
				file = getPicFile(activityId, score);
				file.delete();
				file = getDocFile(activityId, score);
				file.delete();
			}
		}
	}

	public static AchievementRecord[] loadCachedAchievements(String activityId)
	{
		File dir = new File(CoreApp.getInstance().getFilesDir(), "pic/" + activityId);
		File[] files = dir.listFiles();
		if (files == null)
			return null;
		
		try
		{
			// Same length as files. A slot stays null when the file is empty, fails to
			// deserialize, sits under a different name than its content gives, or its MD5 does not
			// match the doc file.
			AchievementRecord[] sr = new AchievementRecord[files.length];
			for (int i = 0; i < files.length; i++)
			{
				byte[] data = CacheFiles.readFile(files[i]);
				if (data != null && data.length > 0)
				{
					for (int j = 0; j < data.length; j++)
					{
						data[j] ^= xorKey;
					}
				}
				AchievementRecord achievement = (AchievementRecord) CoreUtil
						.deserialize(data);
				if (achievement != null)
				{
					byte[] docData = CacheFiles.readFile(getDocFile(activityId, achievement));
					byte[] dataSig = CoreUtil.md5(data);
					// Recomputes the name from the record's own timestamp, game id and the current
					// user id, so a renamed file or one written under another user id is rejected.
					if (getPicFile(activityId, achievement).getName().equals(files[i].getName()))
					{
						if (docData != null && dataSig != null
								&& docData.length == dataSig.length)
						{
							boolean match = true;
							for (int j = 0; j < docData.length; j++)
							{
								if (docData[j] != dataSig[j])
								{
									match = false;
									break;
								}
							}
							if (match)
								sr[i] = achievement;
						}
					}
				}
			}
			return sr;
		}
		catch (Exception e)
		{
			// Any exception discards the whole batch, not just the bad file.
			return null;
		}
	}

	/**
	 * The file name is the hex MD5 of timestamp + user id + game id, inside pic/<activityId>;
	 * mkdirs runs on every call.
	 */
	static File getPicFile(String activityId, AchievementRecord sr)
	{
		StringBuilder sb = new StringBuilder();
		sb.append(sr.getTimestamp());
		sb.append(AppConfigs.getUserId());
		sb.append(sr.getGameId());
		File folder = new File(CoreApp.getInstance().getFilesDir(), "pic/" + activityId);
		folder.mkdirs();
		File pic = new File(folder, CoreUtil.toHex(CoreUtil.md5(sb.toString()
				.getBytes())));
		return pic;
	}

	static File getDocFile(String activityId, AchievementRecord sr)
	{
		// A timestamp that parses to 0 gives no doc file, and the method returns null.
		long astime = CoreUtil.parseLongSafe(sr.getTimestamp());
		if (astime != 0)
		{
			StringBuilder sb = new StringBuilder();
			sb.append(sr.getTimestamp());
			sb.append(AppConfigs.getUserId());
			sb.append(sr.getGameId());
			char[] cat = sb.toString().toCharArray();
			// Example: timestamp 1000 gives spare 1000 % 17 = 14, so every character code rises by
			// 31 and the name starts with the character of code 80.
			char spare = (char) (astime % 17);
			for (int i = 0; i < cat.length; i++)
			{
				cat[i] = (char) (cat[i] + 17 + spare);
			}
			File folder = new File(CoreApp.getInstance().getFilesDir(), "doc/" + activityId);
			folder.mkdirs();
			File doc = new File(folder, (char) (spare + 66) + new String(cat));
			return doc;
		}
		else
		{
			return null;
		}
	}
	
	public static void resumePendingUploads()
	{
		File pic = new File(CoreApp.getInstance().getFilesDir(), "pic");
		if (pic.exists())
		{
			File[] files = pic.listFiles();
			if (files != null && files.length > 0)
			{
				for(File file: files)
				{
					Logger2.logInfo("checkAndStart", "file = " + file.getName());
					// Each child of pic is taken as an activity id, matching the pic/<activityId>
					// folders that getPicFile creates.
					String activityId = file.getName();
					AchievementRecord[] scores = loadCachedAchievements(activityId);
					
					// A user id of 0 skips uploading. Once one activity is scheduled, uploading
					// blocks the rest of this pass until the listener resets it.
					if (AppConfigs.getUserId() != 0 && scores != null && scores.length > 0 && !uploading)
					{
						uploading = true;
						AchievementUploadRequest request = new AchievementUploadRequest(new UploadRequestListener(activityId, scores)
								, activityId, 
								scores);
						// The delay is in milliseconds, so the request starts 20 seconds later.
						request.scheduleAfter(20000L);
					}
				}
			}
		}
	}

	@Override
	public byte getType()
	{
		return 1;
	}

	@Override
	public Object parse(byte[] content)
	{
		List scores = new ArrayList();
		String data = CoreUtil.decodeBytes(content);
		Logger2.logInfo(className, data);
		try
		{
			JSONObject jobject = new JSONObject(data);
			JSONArray list = jobject.getJSONArray("achievements");
			for (int i = 0; i < list.length(); i++)
			{
				AchievementRecord score = new AchievementRecord();
				score.gameId = list.getJSONObject(i).optString("gameId");
				// The reply names the value originalData, not achievementData.
				score.achievementData = list.getJSONObject(i).optDouble("originalData");
				scores.add(score);
			}
		}
		catch (JSONException e)
		{
			Logger2.logError(className, "parseData", e);
		}
		// The callback is posted even when the JSON fails, carrying whatever records were read
		// before the failure; a fresh Object is returned in every case.
		UploadCompleteCallback cb = new UploadCompleteCallback(this, scores);
		MessageSender sender = new MessageSender(cb, 0);
		sender.send(null);
		return new Object();
	}

	@Override
	public String getPath()
	{
		return "activity/uploadActivityAchievement?sig=" + getSignedParams();
	}

	@Override
	protected String buildParams()
	{
		String params = "";
		try
		{
			JSONStringer js = new JSONStringer();
			js.object();
			js.key("userId").value(AppConfigs.getUserId());
			js.key("activityId").value(CoreUtil.parseLongSafe(activityId));
			js.key("achievements").array();
			// Keeps one record per game id, the one with the highest achievementData. Records g1
			// at 10 and 25.5 plus g2 at 3 leave only g1 at 25.5 and g2 at 3.
			HashMap scoreTables = new HashMap();
			for (AchievementRecord sr: scores)
			{
				if (sr != null)
				{
					AchievementRecord csr = (AchievementRecord) scoreTables
							.get(sr.getGameId());
					if (csr == null || csr.achievementData < sr.getAchievementData())
					{
						scoreTables.put(sr.gameId, sr);
					}
				}
			}
			Iterator it = scoreTables.values().iterator();
			while (it.hasNext())
			{
				AchievementRecord sr = (AchievementRecord) it.next();
				js.object();
				js.key("gameId").value(sr.gameId);
				js.key("achievementDisplay").value(sr.achievementDisplay);
				// The cast truncates toward zero, so 25.5 is sent as 25. HashMap iteration gives
				// the games no fixed order.
				js.key("achievementData").value((int) sr.achievementData);
				js.key("ts").value(sr.timestamp);
				js.endObject();
			}
			js.endArray();
			js.key("uploadTs").value(System.currentTimeMillis());
			js.endObject();
			params = js.toString();
		}
		catch (Exception e)
		{
		}
		// If building throws, the empty string set at the start is returned.
		return params;
	}
}
