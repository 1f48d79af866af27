/*
 * Game entry that adds a player's achievement value, its display text and the latest play
 * timestamp. It is filled either from a database cursor row or from a JSON object, and the two
 * sources use different key names for the same three values.
 */
package unnamed;

import android.database.Cursor;

import org.json.JSONObject;

public class AchievementGame extends GameInfo {
	
	public AchievementGame(Cursor cursor)
    {
        super(cursor);
        achievementDisplay = getStringColumn(cursor, "achievement_display");
        achievementData = getDoubleColumn(cursor, "achievement_data");
        latestPlayTs = getStringColumn(cursor, "ts");
    }

    public AchievementGame(JSONObject jsonobject)
    {
        super(jsonobject);
        achievementDisplay = getStringField(jsonobject, "achievementDisplay");
        achievementData = getDoubleField(jsonobject, "achievementData");
        latestPlayTs = getStringField(jsonobject, "latestPlayTS");
    }

    @Override
    public String getDescription()
    {
        // A null or empty achievement text falls back to the base description, so a game with no
        // recorded score still shows its ordinary text; for example, a display of "" returns
        // super.getDescription().
        return CoreUtil.isNullOrEmpty(achievementDisplay) ? super.getDescription() : achievementDisplay;
    }

    public void setAchievementData(double data)
    {
        achievementData = data;
    }

    public void setAchievementDisplay(String display)
    {
        achievementDisplay = display;
    }

    public String getLatestPlayTs()
    {
        return latestPlayTs;
    }

    public String getAchievementDisplay()
    {
        return achievementDisplay;
    }

    public double getAchievementData()
    {
        return achievementData;
    }

    private double achievementData;
    private String achievementDisplay;
    private String latestPlayTs;
}
