/*
 * Supplies the SQL that creates the four game tables at schema version 1. Each table is keyed by a
 * text gameId and ends with a _blob column. The score, history and favourite tables carry a
 * sync_state column, which GameScoreSync moves between values, and the history and favourite
 * tables also carry data_state.
 */
package unnamed;

public class GameDbSchema
    implements DbSchema
{

    public static GameDbSchema create()
    {
        return new GameDbSchema();
    }

    @Override
    public String[] getCreateStatements()
    {
        return (new String[] {
            GAME_TABLE_SQL, GAME_SCORE_TABLE_SQL, GAME_FAVOURITE_TABLE_SQL, GAME_HISTORY_TABLE_SQL
        });
    }

    @Override
    public int getVersion()
    {
        return 1;
    }

    @Override
    public String[] getUpgradeStatements(int oldVersion, int newVersion)
    {
        return null;
    }

    /**
     * Shared monitor that store code synchronizes on around writes, as GameScoreSync.clearPending
     * does.
     */
    public static Object lock = new Object();
    private static final String GAME_TABLE_SQL;
    private static final String GAME_SCORE_TABLE_SQL;
    private static final String GAME_HISTORY_TABLE_SQL;
    private static final String GAME_FAVOURITE_TABLE_SQL;
    
    static {
    	// appendRaw places PRIMARY KEY right after the gameId column, which makes gameId unique
    	// within each table.
    	GAME_TABLE_SQL = (new TableSchemaBuilder("game")).addTextColumn("gameId").appendRaw("PRIMARY KEY").addIntegerColumn("type").addIntegerColumn("playCount").addIntegerColumn("rankWeight").addIntegerColumn("orientation").addTextColumn("name").addTextColumn("avatar").addTextColumn("downloadLink").addTextColumn("entryFile").addTextColumn("playLink").addTextColumn("recommendDescription").addTextColumn("pmt").addTextColumn("description").addBlobColumn("_blob").build();
    	GAME_SCORE_TABLE_SQL = (new TableSchemaBuilder("game_score")).addTextColumn("gameId").appendRaw("PRIMARY KEY").addIntegerColumn("sync_state").addIntegerColumn("achievement_data").addTextColumn("achievement_display").addTextColumn("ts").addBlobColumn("_blob").build();
    	GAME_HISTORY_TABLE_SQL = (new TableSchemaBuilder("game_history")).addTextColumn("gameId").appendRaw("PRIMARY KEY").addIntegerColumn("sync_state").addIntegerColumn("data_state").addTextColumn("ts").addBlobColumn("_blob").build();
    	GAME_FAVOURITE_TABLE_SQL = (new TableSchemaBuilder("game_favourite")).addTextColumn("gameId").appendRaw("PRIMARY KEY").addIntegerColumn("sync_state").addIntegerColumn("data_state").addTextColumn("ts").addBlobColumn("_blob").build();
    }
}
