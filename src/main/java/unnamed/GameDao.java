/*
 * Local SQLite store for games, play history, favourites and best scores, built on
 * BaseSessionDatabase with the schema from GameDbSchema. User actions write rows with sync_state 2
 * so the four SyncStorage handlers created in the constructor can upload or merge them. The read
 * methods join game_history or game_favourite with game and game_score into AchievementGame
 * objects. Most writes hold GameDbSchema.lock, and the read methods catch exceptions, log them
 * through Logger2 and return null or false.
 */
package unnamed;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

public class GameDao extends BaseSessionDatabase {
    /**
     * Each handler gets this DAO and reaches its dbHelper, tag and closeCursor; historyUpload only
     * merges downloaded history.
     */
    public final SyncStorage historySync;
    public final SyncStorage historyUpload;
    public final SyncStorage favoriteSync;
    public final SyncStorage scoreSync;

    public GameDao() {
        super(GameDbSchema.create());
        this.historySync = new HistorySyncHandler(this);
        this.historyUpload = new HistoryUploader(this);
        this.favoriteSync = new FavoriteSyncHandler(this);
        this.scoreSync = new GameScoreSync(this);
    }

    /**
     * Null entries in rows are skipped rather than passed to insertWithOnConflict.
     */
    private static void insertValues(SQLiteDatabase database, String table, ContentValues[] rows, int conflictAlgorithm) {
        for (int i = 0; i < rows.length; i++) {
            if (rows[i] != null) {
                database.insertWithOnConflict(table, null, rows[i], conflictAlgorithm);
            }
        }
    }

    /**
     * Returns favourites at data_state 0, newest ts first, so a pending removal (data_state 1) is
     * hidden at once. The left joins keep a favourite with no game or score row, and the missing
     * columns then come back as null. Returns null on error.
     */
    public List<AchievementGame> getFavoredGames(int limit) {
        SQLiteDatabase readableDatabase = this.dbHelper.getReadableDatabase();
        Cursor cursor = null;
        try {
            // The #1, #2 and #3 tokens are turned into table names before the query runs, and
            // replaceAll replaces every occurrence of each.
            cursor = readableDatabase.rawQuery(
                    "select #1.*, #2.ts, #3.achievement_data, #3.achievement_display from #2 left join #1 on #1.gameId = #2.gameId left join #3 on #1.gameId = #3.gameId where #2.data_state = 0 order by #2.ts desc"
                            .replaceAll("#1", "game").replaceAll("#2", "game_favourite").replaceAll("#3", "game_score"),
                    null);


            List<AchievementGame> arrayList = new ArrayList<>();
            while (cursor.moveToNext()) {
                arrayList.add(new AchievementGame(cursor));
            }
            closeCursor(cursor);
            return arrayList;
        } catch (Exception e) {
            Logger2.logError(this.tag, "queryAllFavoredGames", e);
            closeCursor(cursor);
            return null;
        } catch (Throwable th) {
            closeCursor(cursor);
            throw th;
        }
    }


    /**
     * The transaction begins before the source rows are read, so a failed read ends it cleanly.
     * All rows are read first; the inserts then run in that transaction, so the four tables are
     * written together or not at all. CONFLICT_REPLACE makes copied rows overwrite
     * matching local ones. Errors are logged, not rethrown.
     */
    public void copyTables(SQLiteDatabase source) {
        // The writable database is fetched outside the try, so a failure opening it is thrown
        // rather than logged.
        SQLiteDatabase writableDatabase = this.dbHelper.getWritableDatabase();
        try {
            writableDatabase.beginTransaction();
            ContentValues[] games = readAllRows(source, "game");
            ContentValues[] favourites = readAllRows(source, "game_favourite");
            ContentValues[] histories = readAllRows(source, "game_history");
            ContentValues[] scores = readAllRows(source, "game_score");
            insertValues(writableDatabase, "game", games, SQLiteDatabase.CONFLICT_REPLACE);
            insertValues(writableDatabase, "game_favourite", favourites, SQLiteDatabase.CONFLICT_REPLACE);
            insertValues(writableDatabase, "game_history", histories, SQLiteDatabase.CONFLICT_REPLACE);
            insertValues(writableDatabase, "game_score", scores, SQLiteDatabase.CONFLICT_REPLACE);
            writableDatabase.setTransactionSuccessful();
        } catch (Exception e) {
            Logger2.logError(this.tag, "copyTempDB", e);
        } finally {
            writableDatabase.endTransaction();
        }
    }

    /**
     * Removes every history row, synced or pending, so unsent plays are dropped rather than
     * uploaded. Returns false only when delete throws.
     */
    public boolean deleteAllHistory() {
        synchronized (GameDbSchema.lock) {
            SQLiteDatabase writableDatabase = this.dbHelper.getWritableDatabase();
            try {
                writableDatabase.delete("game_history", null, null);
                return true;
            } catch (Exception e) {
                Logger2.logError(this.tag, "deleteAllHistory", e);
                return false;
            }
        }
    }

    /**
     * Records a play at the current time with sync_state 2 so HistorySyncHandler uploads it.
     * insertWithOnConflict returns -1 on failure, so only a positive row id gives true.
     */
    public boolean insertOrUpdateHistory(String gameId) {
        boolean inserted = false;
        synchronized (GameDbSchema.lock) {
            SQLiteDatabase writableDatabase = this.dbHelper.getWritableDatabase();
            try {
                ContentValues contentValues = new ContentValues();
                contentValues.put("gameId", gameId);
                contentValues.put("ts", Long.valueOf(System.currentTimeMillis()));
                contentValues.put("sync_state", Integer.valueOf(2));
                contentValues.put("data_state", Integer.valueOf(0));
                if (writableDatabase.insertWithOnConflict("game_history", null, contentValues, SQLiteDatabase.CONFLICT_REPLACE) > 0) {
                    inserted = true;
                }
                return inserted;
            } catch (Exception e) {
                Logger2.logError(this.tag, "insertOrUpdateHistory", e);
                return false;
            }
        }
    }

    /**
     * favour true writes data_state 0 and false writes 1, both at sync_state 2, so unfavouriting
     * keeps a row that marks the removal until FavoriteSyncHandler settles it after upload. For
     * example, favour=false gives data_state 1, which isGameInFavorList and getFavoredGames then
     * ignore.
     */
    public boolean favorOrUnFavorGame(String gameId, boolean favour) {
        boolean inserted = false;
        synchronized (GameDbSchema.lock) {
            SQLiteDatabase writableDatabase = this.dbHelper.getWritableDatabase();
            try {
                ContentValues contentValues = new ContentValues();
                contentValues.put("gameId", gameId);
                contentValues.put("ts", Long.valueOf(System.currentTimeMillis()));
                contentValues.put("sync_state", Integer.valueOf(2));
                contentValues.put("data_state", Integer.valueOf(!favour ? 1 : 0));
                if (writableDatabase.insertWithOnConflict("game_favourite", null, contentValues, SQLiteDatabase.CONFLICT_REPLACE) > 0) {
                    inserted = true;
                }
                return inserted;
            } catch (Exception e) {
                Logger2.logError(this.tag, "favorOrUnFavorGame", e);
                return false;
            }
        }
    }

    /**
     * Writes the game's own columns from GameInfo.toContentValues; an exception is logged and
     * gives false.
     */
    public boolean insertOrUpdateGame(GameInfo gameInfo) {
        boolean inserted = false;
        synchronized (GameDbSchema.lock) {
            SQLiteDatabase writableDatabase = this.dbHelper.getWritableDatabase();
            try {
                if (writableDatabase.insertWithOnConflict("game", null, gameInfo.toContentValues(), SQLiteDatabase.CONFLICT_REPLACE) > 0) {
                    inserted = true;
                }
            } catch (Exception e) {
                Logger2.logError(this.tag, "insertOrUpdateGame", e);
            }
            return inserted;
        }
    }

    /**
     * Writes the record with sync_state 2 and makes no comparison against the stored score, unlike
     * the merge paths in FavoriteSyncHandler and HistoryUploader, which keep the larger value. A
     * lower value passed here is stored as given.
     */
    public boolean updateHighestScore(AchievementRecord achievementRecord) {
        boolean inserted = false;
        synchronized (GameDbSchema.lock) {
            SQLiteDatabase writableDatabase = this.dbHelper.getWritableDatabase();
            try {
                ContentValues contentValues = new ContentValues();
                contentValues.put("sync_state", Integer.valueOf(2));
                contentValues.put("gameId", achievementRecord.gameId);
                contentValues.put("achievement_data", Double.valueOf(achievementRecord.achievementData));
                contentValues.put("achievement_display", achievementRecord.achievementDisplay);
                contentValues.put("ts", achievementRecord.timestamp);
                if (writableDatabase.insertWithOnConflict("game_score", null, contentValues, SQLiteDatabase.CONFLICT_REPLACE) > 0) {
                    inserted = true;
                }
                return inserted;
            } catch (Exception e) {
                Logger2.logError(this.tag, "updateHighestScore", e);
                return false;
            }
        }
    }

    /**
     * Play history, newest first, with no data_state filter. The limit clause is built by
     * limitClause(page, size). Returns null on error.
     */
    public List<AchievementGame> queryHistories(int page, int size) {
        SQLiteDatabase readableDatabase = this.dbHelper.getReadableDatabase();
        Cursor cursor = null;
        try {
            // game_history drives the joins, so each history row appears once per matching score
            // row, and the left joins keep history rows whose game row is missing.
            cursor = readableDatabase.rawQuery(("select #1.*, #2.ts, #3.achievement_data, #3.achievement_display from #2 left join #1 on #1.gameId = #2.gameId left join #3 on #1.gameId = #3.gameId  order by #2.ts desc limit "
                    + limitClause(page, size)).replaceAll("#1", "game").replaceAll("#2", "game_history").replaceAll("#3", "game_score"), null);

            List<AchievementGame> arrayList = new ArrayList<>();
            while (cursor.moveToNext()) {
                arrayList.add(new AchievementGame(cursor));
            }
            closeCursor(cursor);
            return arrayList;
        } catch (Exception e) {
            Logger2.logError(this.tag, "queryHistories", e);
            closeCursor(cursor);
            return null;
        } catch (Throwable th) {
            closeCursor(cursor);
            throw th;
        }
    }

    /**
     * True only for a favourite at data_state 0, so a game whose removal is still pending counts
     * as not favoured. Errors give false.
     */
    public boolean isGameInFavorList(String gameId) {
        SQLiteDatabase readableDatabase = dbHelper.getReadableDatabase();
        Cursor cursor = null;
        try {
            String whereClause = new WhereClauseBuilder()
                    .andIntEquals("data_state", 0)
                    .andStringEquals("gameId", gameId)
                    .toSql();
            cursor = readableDatabase.query("game_favourite", new String[]{"gameId"}, whereClause, null, null, null, null, null);
            return cursor.getCount() > 0;
        } catch (Exception e) {
            Logger2.logError(this.tag, "isGameInFavorList", e);
            return false;
        } finally {
            closeCursor(cursor);
        }
    }

    /**
     * Ids of favourites at data_state 0, deduplicated by the set. Returns null, not an empty set,
     * when the query fails, so callers must tell the two apart.
     */
    public Set<String> queryAllFavorGameIds() {
        SQLiteDatabase readableDatabase = this.dbHelper.getReadableDatabase();
        Cursor cursor = null;
        try {
            cursor = readableDatabase.query("game_favourite", new String[]{"gameId"},
                    intEquals("data_state", 0),
                    null, null, null, null, null);

            Set<String> hashSet = new HashSet<>();
            while (cursor.moveToNext()) {
                hashSet.add(cursor.getString(cursor.getColumnIndex("gameId")));
            }
            return hashSet;
        } catch (Exception e) {
            Logger2.logError(this.tag, "queryAllFavorGameIds", e);
            return null;
        } finally {
            closeCursor(cursor);
        }
    }

    public AchievementRecord queryGameHighestScore(String gameId) {
        SQLiteDatabase readableDatabase = this.dbHelper.getReadableDatabase();
        Cursor cursor = null;
        try {
            // All columns are fetched but only the first matching row is read; null means there is
            // no score row or an error occurred.
            cursor = readableDatabase.query("game_score", null, stringEquals("gameId", gameId), null, null, null, null, null);

            if (cursor.moveToFirst()) {
                return AchievementRecord.fromCursor(cursor);
            }
            return null;
        } catch (Exception e) {
            Logger2.logError(this.tag, "queryGameHighestScore", e);
            return null;
        } finally {
            closeCursor(cursor);
        }
    }
}
