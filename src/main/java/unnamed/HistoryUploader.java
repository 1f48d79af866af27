/*
 * Merges a server's play-history list into the local tables. The game row is refreshed, a history
 * row is kept only when no newer local one exists, and a score is written only when no higher one
 * is stored. getPending always returns the shared DownloadHistoryRequest.INSTANCE, and add casts
 * its payload to a List of AchievementGame items before merging.
 */
package unnamed;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.text.TextUtils;

import java.util.Iterator;
import java.util.List;

import fentario.h5.CoreApp;

/**
 * Download side of history sync. Nothing is uploaded, so clearPending does nothing.
 */
class HistoryUploader implements SyncStorage {
    final GameDao owner;

    HistoryUploader(GameDao gameDao) {
        this.owner = gameDao;
    }

    @Override
    public void clearPending() {
    }

    @Override
    @SuppressWarnings("unchecked")
    public void add(Object payload) {
        // A payload that is not a List fails this cast with a ClassCastException.
        this.mergeDownloadedHistories((List) payload);
    }


    public void mergeDownloadedHistories(List list) {
        // The flag is cleared first, even for a null list, which then leaves the tables as they
        // are.
        SharedPrefs.put(CoreApp.getInstance(), "SyncRequestDownloadHistories", "k_n_t_s", false);
        if (list != null) {
            SQLiteDatabase writableDatabase = this.owner.dbHelper.getWritableDatabase();
            Cursor cursor = null;
            try {
                // There is no catch, so an exception, such as a ClassCastException from an item
                // that is not an AchievementGame, rolls back the whole merge, including the delete
                // below, and then propagates.
                writableDatabase.beginTransaction();
                // drop the already synced history before merging the downloaded one
                writableDatabase.delete("game_history", GameDao.intEquals("sync_state", 0), null);
                Iterator it = list.iterator();
                while (true) {
                    if (!it.hasNext()) {
                        break;
                    }
                    AchievementGame history = (AchievementGame) it.next();
                    writableDatabase.insertWithOnConflict("game", null, history.toContentValues(), SQLiteDatabase.CONFLICT_REPLACE);
                    // The ts is bound as an argument. A local row at ts 2000 beats a downloaded
                    // 1500, so nothing is written; a downloaded 2500 finds no newer row and is
                    // stored as synced with CONFLICT_REPLACE. Since synced rows were just deleted,
                    // the only newer rows are pending local plays or ones inserted earlier in this
                    // loop.
                    String where = GameDao.stringEquals("gameId", history.getGameId())
                            + " and ts > ?";
                    cursor = writableDatabase.query("game_history", new String[]{"gameId"}, where,
                            new String[]{String.valueOf(history.getLatestPlayTs())}, null, null, null);

                    // only store the downloaded entry when no newer local one exists
                    if (cursor.getCount() == 0) {
                        ContentValues historyValues = new ContentValues();
                        historyValues.put("ts", history.getLatestPlayTs());
                        historyValues.put("gameId", history.getGameId());
                        historyValues.put("sync_state", 0);
                        historyValues.put("data_state", 0);
                        writableDatabase.insertWithOnConflict("game_history", null, historyValues, SQLiteDatabase.CONFLICT_REPLACE);
                    }
                    cursor.close();
                    if (!TextUtils.isEmpty(history.getAchievementDisplay())) {
                        // Follows the same rule as the favourite merge: the downloaded score is
                        // written only when no stored score for the game is strictly higher, so an
                        // equal score is rewritten as synced.
                        String higherScoreWhere = GameDao.stringEquals("gameId", history.getGameId()) + " and achievement_data > " + history.getAchievementData();
                        cursor = writableDatabase.query("game_score", new String[]{"gameId"}, higherScoreWhere, null, null, null, null);
                        if (cursor.getCount() == 0) {
                            ContentValues scoreValues = new ContentValues();
                            scoreValues.put("gameId", history.getGameId());
                            scoreValues.put("achievement_data", history.getAchievementData());
                            scoreValues.put("achievement_display", history.getAchievementDisplay());
                            scoreValues.put("sync_state", 0);
                            writableDatabase.insertWithOnConflict("game_score", null, scoreValues, SQLiteDatabase.CONFLICT_REPLACE);
                        }
                        cursor.close();
                    }
                }
                writableDatabase.setTransactionSuccessful();
            } finally {
                writableDatabase.endTransaction();
                this.owner.closeCursor(cursor);
            }
        }
    }


    @Override
    public Validatable getPending() {
        return this.getSyncOptions();
    }

    public DownloadHistoryRequest getSyncOptions() {
        return DownloadHistoryRequest.INSTANCE;
    }
}
