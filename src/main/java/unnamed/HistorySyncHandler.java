/*
 * Uploads play history in two steps over sync_state in game_history. getPending collects every row
 * not yet synced, and clearPending freezes rows at 2 by moving them to 1. Once the upload is
 * acknowledged, add marks rows at 1 as synced (0). Both writes hold GameDbSchema.lock.
 */
package unnamed;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import java.util.ArrayList;

class HistorySyncHandler implements SyncStorage {
    final GameDao owner;

    HistorySyncHandler(GameDao gameDao) {
        this.owner = gameDao;
    }

    /**
     * Only rows pending at this moment move to 1. Plays recorded during the upload stay at 2, so
     * add does not mark them synced.
     */
    @Override
    public void clearPending() {
        synchronized (GameDbSchema.lock) {
            SQLiteDatabase writableDatabase = this.owner.dbHelper.getWritableDatabase();
            String where = GameDao.intEquals("sync_state", 2);
            ContentValues values = new ContentValues();
            values.put("sync_state", Integer.valueOf(1));
            writableDatabase.update("game_history", values, where, null);
        }
    }

    /**
     * Upload acknowledged: the rows frozen by clearPending become synced. The payload is not
     * read.
     */
    @Override
    public void add(Object payload) {
        synchronized (GameDbSchema.lock) {
            SQLiteDatabase writableDatabase = this.owner.dbHelper.getWritableDatabase();
            String where = GameDao.intEquals("sync_state", 1);
            ContentValues values = new ContentValues();
            values.put("sync_state", Integer.valueOf(0));
            writableDatabase.update("game_history", values, where, null);
        }
    }

    @Override
    public Validatable getPending() {
        return queryUnsyncedHistories();
    }

    public UploadRequest queryUnsyncedHistories() {
        UploadRequest uploadRequest = new UploadRequest();
        SQLiteDatabase readableDatabase = this.owner.dbHelper.getReadableDatabase();
        Cursor cursor = null;
        try {
            // The filter takes rows at 1 as well as 2, so rows frozen for an upload that was never
            // acknowledged are sent again on the next pass.
            cursor = readableDatabase.query("game_history", new String[]{"gameId", "ts"}, GameDao.intNotEquals("sync_state", 0), null, null, null, null);

            uploadRequest.uploadList = new ArrayList();
            while (cursor.moveToNext()) {
                // Each row becomes a record built by fromCursorLite from the gameId and ts columns
                // selected above. On an error the request is returned as filled so far.
                uploadRequest.uploadList.add(AchievementRecord.fromCursorLite(cursor));
            }
            return uploadRequest;
        } catch (Exception e) {
            Logger2.logError(this.owner.tag, "queryHistories", e);
            return uploadRequest;
        } finally {
            this.owner.closeCursor(cursor);
        }
    }
}
