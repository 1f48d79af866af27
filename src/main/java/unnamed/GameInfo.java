/*
 * Builds the same thirteen fields either from server JSON or from a database row, and
 * toContentValues writes them back under the very names the Cursor constructor reads, so a stored
 * game reads back with equal values. copyFrom refreshes an existing object from a newer copy while
 * keeping its id. The flag methods each test one bit of type.
 */
package unnamed;

import android.content.ContentValues;
import android.database.Cursor;

import java.io.Serializable;

import org.json.JSONObject;

/**
 * A game as the server describes it and the game table stores it. The bits of type mark how the
 * game is played: 1 an activity game whose scores are uploaded, 2 kept out of the history, 4 kept
 * out of the favourites, 8 one that asks for the accelerator, 16 a package that carries a checksum.
 */
public class GameInfo implements Serializable
{
    /**
     * The game's key: copyFrom never changes it.
     */
    private String gameId;
    private int type;
    private int playCount;
    private int rankWeight;
    private int orientation;
    private String name;
    private String avatar;
    private String downloadLink;
    private String entryFile;
    private String playLink;
    private String recommendDescription;
    private String pmt;
    private String description;

    public GameInfo(JSONObject json)
    {
        gameId = getStringField(json, "gameId");
        // optInt gives 0 for a missing or non-numeric value, so every int field defaults to 0.
        type = json.optInt("type");
        playCount = json.optInt("playCount");
        rankWeight = json.optInt("rankWeight");
        orientation = json.optInt("orientation");
        name = getStringField(json, "name");
        avatar = getStringField(json, "avatar");
        downloadLink = getStringField(json, "downloadLink");
        entryFile = getStringField(json, "entryFile");
        playLink = getStringField(json, "playLink");
        recommendDescription = getStringField(json, "recommendDescription");
        pmt = getStringField(json, "pmt");
        description = getStringField(json, "description");
    }

    /** Reads a row of the game table, or of a join with it. */
    public GameInfo(Cursor cursor)
    {
        gameId = getStringColumn(cursor, "gameId");
        // Read as a double and cast, so a stored 2.9 becomes 2 and a missing or null column
        // becomes 0.
        type = (int) getDoubleColumn(cursor, "type");
        playCount = (int) getDoubleColumn(cursor, "playCount");
        rankWeight = (int) getDoubleColumn(cursor, "rankWeight");
        orientation = (int) getDoubleColumn(cursor, "orientation");
        name = getStringColumn(cursor, "name");
        avatar = getStringColumn(cursor, "avatar");
        downloadLink = getStringColumn(cursor, "downloadLink");
        entryFile = getStringColumn(cursor, "entryFile");
        playLink = getStringColumn(cursor, "playLink");
        recommendDescription = getStringColumn(cursor, "recommendDescription");
        pmt = getStringColumn(cursor, "pmt");
        description = getStringColumn(cursor, "description");
    }

    /** "" for a missing column or a null value, as a left join gives for a missing game row. */
    protected String getStringColumn(Cursor cursor, String column)
    {
        int index = cursor.getColumnIndex(column);
        return index < 0 || cursor.isNull(index) ? "" : cursor.getString(index);
    }

    protected double getDoubleColumn(Cursor cursor, String column)
    {
        int index = cursor.getColumnIndex(column);
        return index < 0 || cursor.isNull(index) ? 0 : cursor.getDouble(index);
    }

    protected String getStringField(JSONObject json, String key)
    {
        // isNull is true both for a missing key and for a JSON null, so either gives "" rather
        // than null.
        return json.isNull(key) ? "" : json.optString(key);
    }

    protected double getDoubleField(JSONObject json, String key)
    {
        return json.optDouble(key, 0);
    }

    public ContentValues toContentValues()
    {
        ContentValues values = new ContentValues();
        // These keys equal the names the Cursor constructor reads, which is what lets a written
        // row read back.
        values.put("gameId", gameId);
        values.put("type", type);
        values.put("playCount", playCount);
        values.put("rankWeight", rankWeight);
        values.put("orientation", orientation);
        values.put("name", name);
        values.put("avatar", avatar);
        values.put("downloadLink", downloadLink);
        values.put("entryFile", entryFile);
        values.put("playLink", playLink);
        values.put("recommendDescription", recommendDescription);
        values.put("pmt", pmt);
        values.put("description", description);
        return values;
    }

    /** Takes the game's own fields from a newer copy of the same game. */
    public void copyFrom(GameInfo game)
    {
        // Copies every field but gameId, so the argument must describe the same game.
        type = game.type;
        playCount = game.playCount;
        rankWeight = game.rankWeight;
        orientation = game.orientation;
        name = game.name;
        avatar = game.avatar;
        downloadLink = game.downloadLink;
        entryFile = game.entryFile;
        playLink = game.playLink;
        recommendDescription = game.recommendDescription;
        pmt = game.pmt;
        description = game.description;
    }

    public String getGameId()
    {
        return gameId;
    }

    public String getPmt()
    {
        return pmt;
    }

    public String getEntryFile()
    {
        return entryFile;
    }

    public String getDownloadLink()
    {
        return downloadLink;
    }

    public String getAvatar()
    {
        return avatar;
    }

    public String getName()
    {
        return name;
    }

    public String getPlayLink()
    {
        return playLink;
    }

    public String getDescription()
    {
        return description;
    }

    public String getRecommendDescription()
    {
        return recommendDescription;
    }

    public int getPlayCount()
    {
        return playCount;
    }

    /** 1 portrait, 2 landscape, anything else follows the sensor. */
    public int getOrientation()
    {
        return orientation;
    }

    public boolean hasFlagOne()
    {
        return (type & 1) != 0;
    }

    /**
     * Example: type 10 is 8 plus 2, so hasFlagEight is true, lacksFlagTwo false, lacksFlagFour
     * true and hasFlagOne false.
     */
    public boolean lacksFlagTwo()
    {
        return (type & 2) == 0;
    }

    public boolean lacksFlagFour()
    {
        return (type & 4) == 0;
    }

    public boolean hasFlagEight()
    {
        return (type & 8) != 0;
    }

    public boolean hasFlagSixteen()
    {
        return (type & 16) != 0;
    }
}
