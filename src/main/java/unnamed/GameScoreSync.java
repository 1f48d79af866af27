/*
 * Sync storage for the game_score table, driven by sync_state: 0 marks a synced row and any other
 * value marks a pending one. getPending collects the nonzero rows into a ReportRequest.
 * clearPending turns state 2 rows into state 1, and add/saveScores writes the server's records
 * back and marks state 1 rows as synced.
 */
package unnamed;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import java.util.ArrayList;
import java.util.List;

class GameScoreSync implements SyncStorage {
    final GameDao helper;

    GameScoreSync(GameDao gamedao) {
        helper = gamedao;
    }

    @Override
    public void clearPending() {
        // Held so the state change does not interleave with other writers that lock the same
        // object.
        synchronized (GameDbSchema.lock) {
            SQLiteDatabase sqlitedatabase = helper.dbHelper.getWritableDatabase();
            String where = GameDao.intEquals("sync_state", 2);
            ContentValues contentvalues = new ContentValues();
            contentvalues.put("sync_state", Integer.valueOf(1));
            sqlitedatabase.update("game_score", contentvalues, where, null);
        }
    }

    @Override
    public void add(Object obj) {
        saveScores((List)obj);
    }

    public void saveScores(List list) {
        SQLiteDatabase sqlitedatabase = helper.dbHelper.getWritableDatabase();
        try {
            // All updates share one transaction. If any of them throws, endTransaction in the
            // finally block rolls them all back, because setTransactionSuccessful was never
            // reached.
            sqlitedatabase.beginTransaction();
            if(list != null)
            {
                for (AchievementRecord r : (List<AchievementRecord>) list)
                {
                    String where = GameDao.stringEquals("gameId", r.getGameId()) + " and " + GameDao.intEquals("sync_state", 1);
                    ContentValues contentvalues = new ContentValues();
                    contentvalues.put("gameId", r.getGameId());
                    contentvalues.put("achievement_data", Double.valueOf(r.getAchievementData()));
                    contentvalues.put("achievement_display", r.getAchievementDisplay());
                    contentvalues.put("sync_state", Integer.valueOf(0));
                    // update never inserts, so a record whose gameId has no row in state 1 changes
                    // nothing.
                    sqlitedatabase.update("game_score", contentvalues, where, null);
                }
            }
            // After the per-record updates, any state 1 row that no record matched is also marked
            // as synced.
            String sentWhere = GameDao.intEquals("sync_state", 1);
            ContentValues syncedValues = new ContentValues();
            syncedValues.put("sync_state", Integer.valueOf(0));
            sqlitedatabase.update("game_score", syncedValues, sentWhere, null);
            sqlitedatabase.setTransactionSuccessful();
        }
        finally {
            sqlitedatabase.endTransaction();
        }
    }

    public ReportRequest queryPendingScores() {
        ReportRequest reportrequest = new ReportRequest();
        SQLiteDatabase sqlitedatabase = helper.dbHelper.getReadableDatabase();
        Cursor cursor = null;
        try {
            cursor = sqlitedatabase.query("game_score", null, GameDao.intNotEquals("sync_state", 0), null, null, null, null);
            reportrequest.reportList = new ArrayList();
            for (; cursor.moveToNext(); reportrequest.reportList.add(AchievementRecord.fromCursor(cursor)));
        }
        catch (Exception exception) {
            // If the query fails, the request is still returned, with reportList as far as it was
            // built, or unset if the query itself threw.
            Logger2.logError(helper.tag, "queryPendingScores", exception);
        }
        finally {
            helper.closeCursor(cursor);
        }
        return reportrequest;
    }

    @Override
    public Validatable getPending() {
        return queryPendingScores();
    }
}
