/*
 * Keeps the game_favourite table in step with a server through a three-value sync_state: 2 marks a
 * local change not yet sent, 1 a change already handed to an upload, and 0 a synced row.
 * data_state 0 marks a favourite and 1 a removal. getPending gathers the unsynced rows,
 * clearPending moves rows at 2 to 1, and add merges the server's SyncPayload and then settles the
 * rows at 1. Writes hold GameDbSchema.lock and go through the GameDao passed in, whose dbHelper,
 * tag and closeCursor are reused.
 */
package unnamed;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.text.TextUtils;

import java.util.ArrayList;
import java.util.List;

import fentario.h5.CoreApp;

class FavoriteSyncHandler implements SyncStorage {
    final GameDao owner;

    FavoriteSyncHandler(GameDao gameDao) {
        this.owner = gameDao;
    }

    @Override
    public void clearPending() {
        // Rows edited after this update stay at 2, so the settle step at the end of syncFavorites,
        // which only touches sync_state 1, leaves them pending.
        synchronized (GameDbSchema.lock) {
            SQLiteDatabase writableDatabase = this.owner.dbHelper.getWritableDatabase();
            String where = GameDao.intEquals("sync_state", 2);
            ContentValues values = new ContentValues();
            values.put("sync_state", Integer.valueOf(1));
            writableDatabase.update("game_favourite", values, where, null);
        }
    }

    @Override
    public void add(Object serverResponse) {
        syncFavorites((SyncPayload) serverResponse);
    }

    @Override
    public Validatable getPending() {
        return queryPendingFavorites();
    }

    /**
     * Splits the unsynced rows by data_state: historyList gets rows at data_state 0 and
     * favoriteList gets rows at data_state 1. Both take rows at sync_state 1 as well as 2. On an
     * error it logs and returns the payload as filled so far.
     */
    public FavoritesRequest queryPendingFavorites() {
        Cursor cursor = null;
        FavoritesRequest payload = new FavoritesRequest();
        SQLiteDatabase readableDatabase = this.owner.dbHelper.getReadableDatabase();
        try {
            cursor = readableDatabase.query("game_favourite", new String[]{"gameId", "ts"}, GameDao.intNotEquals("sync_state", 0) + " and data_state = 0", null, null, null, null);
            payload.historyList = new ArrayList<>();
            while (cursor.moveToNext()) {
                payload.historyList.add(AchievementRecord.fromCursorTimestamp(cursor));
            }
            // The first cursor is closed here because the variable is reassigned, and finally only
            // closes the second one.
            cursor.close();
            cursor = readableDatabase.query("game_favourite",
                    new String[]{"gameId", "ts"},
                    GameDao.intNotEquals("sync_state", 0) + " and data_state = 1", null, null, null, null);
            payload.favoriteList = new ArrayList<>();
            while (cursor.moveToNext()) {
                payload.favoriteList.add(AchievementRecord.fromCursorTimestamp(cursor));
            }
            return payload;
        } catch (Exception e) {
            Logger2.logError(this.owner.tag, "queryHistories", e);
            return payload;
        } finally {
            this.owner.closeCursor(cursor);
        }
    }

    /**
     * Runs inside one transaction under the lock. There is no catch, so any exception rolls every
     * write back and propagates after endTransaction. A null payload skips the merge but still
     * settles the rows at sync_state 1.
     */
    @SuppressWarnings("unchecked")
    public void syncFavorites(SyncPayload data) {
        // The flag is cleared before any database work, so it stays false even when the merge
        // later fails.
        SharedPrefs.put(CoreApp.getInstance(), "SyncRequestFavorites", "k_n_t_s", false);
        SQLiteDatabase writableDatabase = this.owner.dbHelper.getWritableDatabase();
        synchronized (GameDbSchema.lock) {
            Cursor cursor = null;
            try {
                writableDatabase.beginTransaction();
                ContentValues values;
                if (data != null) {
                    if (data.histories != null) {
                        values = new ContentValues();
                        for (AchievementGame item : (List<AchievementGame>) data.histories) {
                            writableDatabase.insertWithOnConflict("game", null, item.toContentValues(), SQLiteDatabase.CONFLICT_REPLACE);
                            if (!TextUtils.isEmpty(item.getAchievementDisplay())) {
                                // Keeps the larger score. With a stored 120 and an incoming 100,
                                // the query finds the stored row and nothing is written; with an
                                // incoming 150 it finds none, and the server value is written as
                                // synced.
                                String scoreWhere = GameDao.stringEquals("gameId", item.getGameId()) + " and achievement_data > " + item.getAchievementData();

                                cursor = writableDatabase.query("game_score", new String[]{"gameId"}, scoreWhere, null, null, null, null);
                                if (cursor.getCount() == 0) {
                                    values.clear();
                                    values.put("gameId", item.getGameId());
                                    values.put("achievement_data", item.getAchievementData());
                                    values.put("achievement_display", item.getAchievementDisplay());
                                    values.put("sync_state", 0);
                                    writableDatabase.insertWithOnConflict("game_score", null, values, SQLiteDatabase.CONFLICT_REPLACE);
                                }
                                cursor.close();
                            }
                            // entries changed locally and not yet uploaded are left untouched
                            String favouriteWhere = GameDao.stringEquals("gameId", item.getGameId()) + " and " + GameDao.intEquals("sync_state", 2);
                            cursor = writableDatabase.query("game_favourite", new String[]{"gameId"}, favouriteWhere,
                                    null, null, null, null);
                            // When no row at sync_state 2 exists, the server entry is written as a
                            // synced favourite (data_state 0) with CONFLICT_REPLACE.
                            if (cursor.getCount() == 0) {
                                values.clear();
                                values.put("gameId", item.getGameId());
                                values.put("ts", item.getLatestPlayTs());
                                values.put("sync_state", 0);
                                values.put("data_state", 0);
                                writableDatabase.insertWithOnConflict("game_favourite", null, values, SQLiteDatabase.CONFLICT_REPLACE);
                            }
                            cursor.close();
                        }
                    }
                    if (data.favorites != null) {
                        for (AchievementRecord item2 : (List<AchievementRecord>) data.favorites) {
                            // Each gameId in favorites loses its rows unless they are at
                            // sync_state 2, so local edits that are not yet uploaded survive.
                            writableDatabase.delete("game_favourite",
                                    new WhereClauseBuilder().andIntNotEquals("sync_state", 2).andStringEquals("gameId", item2.getGameId()).toSql(), null);
                        }
                    }
                }
                ContentValues values2 = new ContentValues();
                values2.put("sync_state", Integer.valueOf(0));
                // Settles what clearPending froze: acknowledged favourites become synced (0), and
                // acknowledged removals are deleted outright.
                writableDatabase.update("game_favourite", values2,
                        new WhereClauseBuilder().andIntEquals("sync_state", 1).andIntEquals("data_state", 0).toSql(), null);
                writableDatabase.delete("game_favourite",
                        new WhereClauseBuilder().andIntEquals("sync_state", 1).andIntEquals("data_state", 1).toSql(), null);
                writableDatabase.setTransactionSuccessful();
            } finally {
                writableDatabase.endTransaction();
                this.owner.closeCursor(cursor);
            }
        }
    }


}
