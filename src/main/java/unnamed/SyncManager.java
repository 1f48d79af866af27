/*
 * Applies local game changes and keeps them in step with the server, driven by events delivered
 * through MessageSender. Events 2 to 6 update GameDao and notify GameManager, then fall through to
 * syncPending when the network is up. syncPending schedules at most one request per kind from the
 * pending work in the DAO's sync stores. Request outcomes arrive in onResult and are reposted as
 * events 8 and 7; both free the in-flight slot for that request type.
 */
package unnamed;

import android.database.sqlite.SQLiteDatabase;

import java.io.File;
import java.util.List;

import fentario.h5.CoreApp;

public class SyncManager implements ResultCallback, CoreEventListener {

    private GameDao gameDao;
    private GameManager gameManager;

    /**
     * Id of the in-flight request per kind, or -1 when none. History downloads (type 14) and
     * history uploads (type 9) share historyTaskId, so only one of them runs at a time.
     */
    private int historyTaskId = -1, favoriteTaskId = -1, scoreTaskId = -1;

    public SyncManager(GameManager gameManager, GameDao gameDao) {
        this.gameManager = gameManager;
        this.gameDao = gameDao;
    }

    private void clearHistory() {
        gameDao.deleteAllHistory();
        gameManager.notifyHistoriesChanged();
    }

    /**
     * Maps a request type to its slot: 9 and 14 free the history slot, 16 the favorites slot and
     * 17 the score slot; any other type changes nothing.
     */
    private void resetTaskId(int requestType) {
        switch (requestType) {
            case 9:
            case 14:
                historyTaskId = -1;
                break;

            case 16:
                favoriteTaskId = -1;
                break;

            case 17:
                scoreTaskId = -1;
                break;
        }
    }

    private void saveHistory(String gameId) {
        gameDao.insertOrUpdateHistory(gameId);
        gameManager.notifyHistoriesChanged();
    }

    private void updateScore(AchievementRecord record) {
        gameDao.updateHighestScore(record);
        gameManager.notifyGameChanged(record.gameId);
    }

    private boolean hasPending(Validatable request) {
        // A null store entry counts as no pending work.
        return request != null && request.isValid();
    }

    /**
     * Copies tables from the read-only session-0 GameManager database into gameDao. The old file
     * is deleted in every case, even when opening or copying threw.
     */
    private void migrateOldDatabase() {
        SQLiteDatabase oldDatabase = null;
        File file = CoreApp.getInstance().getDatabasePath(BaseSessionDatabase.sessionDbName(0, "GameManager"));
        try {
            if (file.exists()) {
                oldDatabase = SQLiteDatabase.openDatabase(file.getAbsolutePath(), null, SQLiteDatabase.OPEN_READONLY);
                gameDao.copyTables(oldDatabase);
            }
        } catch (Exception ignored) {
            ignored.printStackTrace();
        } finally {
            if (oldDatabase != null) oldDatabase.close();
            file.delete();
        }
    }

    private void favourGame(String gameId) {
        gameDao.favorOrUnFavorGame(gameId, true);
        gameManager.notifyGameChanged(gameId);
    }

    /**
     * Stores a successful result in the matching sync store and notifies GameManager. A payload of
     * the wrong type throws ClassCastException, which is logged and returns false so onEvent skips
     * syncPending.
     */
    private boolean handleSyncResult(int requestType, Object result) {
        try {
            switch (requestType) {
                case 14:
                    gameDao.historyUpload.add((List) result);
                    gameManager.notifyListChanged();
                    break;
                case 17:
                    List<Long> reportSuccess = (List<Long>) result;
                    gameDao.scoreSync.add(result);
                    // Listeners are notified only when the returned list has entries.
                    if (!CoreUtil.isEmptyList(reportSuccess))
                        gameManager.notifyGamesChanged();
                    break;
                case 16:
                    gameDao.favoriteSync.add((SyncPayload) result);
                    gameManager.notifyGamesChanged();
                    break;
                case 9:
                    // History upload results are stored without any notification.
                    gameDao.historySync.add(result);
                    break;
            }
            return true;
        } catch (Exception e) {
            Logger2.logError("SyncManager", "requestType" + requestType, e);
            return false;
        }
    }

    @SuppressWarnings("unchecked")
    private void syncPending() {
        // Each block runs only when no request of its kind is in flight and the store reports
        // valid work. Pending is cleared before scheduling, and nothing is scheduled while
        // getUserId() returns 0.
        FavoritesRequest favorites;
        if (favoriteTaskId == -1 && hasPending(favorites = (FavoritesRequest) gameDao.favoriteSync.getPending())) {
            gameDao.favoriteSync.clearPending();
            if (AppConfigs.getUserId() != 0)
                favoriteTaskId = new FavoriteSyncRequest(this, favorites).scheduleAfter(20000);
        }

        // The download check runs before the upload check. When both are pending and a user is
        // set, the download takes historyTaskId and the upload waits for a later pass.
        if (historyTaskId == -1 && hasPending((DownloadHistoryRequest) gameDao.historyUpload.getPending())) {
            gameDao.historyUpload.clearPending();
            if (AppConfigs.getUserId() != 0)
                historyTaskId = new GameHistoryRequest(this, 50, 0).scheduleAfter(20000);
        }

        UploadRequest upload;
        if (historyTaskId == -1 && hasPending(upload = (UploadRequest) gameDao.historySync.getPending())) {
            gameDao.historySync.clearPending();
            if (AppConfigs.getUserId() != 0)
                historyTaskId = new AddHistoryRequest(this, upload.uploadList).scheduleAfter(20000);
        }

        ReportRequest report;
        if (scoreTaskId == -1 && hasPending(report = (ReportRequest) gameDao.scoreSync.getPending())) {
            gameDao.scoreSync.clearPending();
            if (AppConfigs.getUserId() != 0)
                scoreTaskId = new AchievementSyncRequest(this, report).scheduleAfter(20000);
        }
    }

    private void unfavourGame(String gameId) {
        gameDao.favorOrUnFavorGame(gameId, false);
        // Unfavoriting notifies a removal rather than a change.
        gameManager.notifyGameRemoved(gameId);
    }

    @Override
    public void onEvent(int msg, int arg1, int arg2, Object payload) {
        Logger2.logInfo("SyncManager", "HandleTask msg = " + msg);
        switch (msg) {
            case 1:
                // Event 1 migrates the old database only for device logins, then continues to the
                // sync check like the others.
                if (AppConfigs.isDeviceLogin()) {
                    migrateOldDatabase();
                }
                break;

            case 2:
                favourGame((String) payload);
                break;

            case 3:
                unfavourGame((String) payload);
                break;

            case 4:
                saveHistory((String) payload);
                break;

            case 5:
                clearHistory();
                break;

            case 6:
                updateScore((AchievementRecord) payload);
                break;

            // a sync request succeeded
            case 8:
                resetTaskId(arg2);
                // A result that fails to store returns before syncPending.
                if (!handleSyncResult(arg2, payload)) return;
                break;

            // a sync request failed
            case 7:
                resetTaskId(arg2);
                // Failure returns without running syncPending; the next event that reaches the end
                // runs the check again.
                return;
        }
        // Every event that gets here, including unknown codes, runs the sync check when connected;
        // exceptions are logged so they do not escape the handler.
        if (NetworkUtils.isNetworkConnected()) {
            try {
                syncPending();
            } catch (Exception e) {
                Logger2.logError("SyncManager", "checkUnSyncData", e);
            }
        }
    }

    @Override
    public void onResult(int requestType, int status, int statusCode, BaseRequest request) {
        // Reposts the failure as event 7 with requestType and status as the event arguments, so
        // the slot is freed in onEvent.
        new MessageSender(this, 7).send(null, requestType, status);
    }

    @Override
    public void onResult(int requestType, int statusCode, Object payload, BaseRequest request) {
        new MessageSender(this, 8).send(payload, requestType, statusCode);
    }

    /**
     * Entry point for local changes that posts the code and payload to onEvent; for example,
     * dispatch(2, gameId) favorites a game.
     */
    public void dispatch(int code, Object payload) {
        new MessageSender(this, code).send(payload);
    }
}
