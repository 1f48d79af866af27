/*
 * Keeps the local game history and favorites in step with the server, with each action run as an
 * intent on this IntentService's worker thread. Callers post actions through the static send
 * helpers. onHandleIntent applies the local database change first, then starts at most one server
 * request, tracked by the static pendingTask. Request callbacks only post a result intent back.
 * That intent clears pendingTask, records the outcome through resolveResult and starts the next
 * pending upload, but only after ensureInitialSync has downloaded server history and then
 * favorites once.
 */
package fentario.h5.games;

import android.app.IntentService;
import android.content.Context;
import android.content.Intent;

import java.io.File;
import java.util.List;

import fentario.h5.CoreApp;

import unnamed.Account;
import unnamed.AddFavoriteRequest;
import unnamed.AddHistoryRequest;
import unnamed.ClearHistoryRequest;
import unnamed.DbNameUtil;
import unnamed.DebugLog;
import unnamed.DeleteFavoriteRequest;
import unnamed.FileUtil;
import unnamed.Game;
import unnamed.GameDatabase;
import unnamed.GameManager;
import unnamed.GetFavoriteGamesRequest;
import unnamed.GetHistoryGamesRequest;
import unnamed.ListUtil;
import unnamed.NetworkUtil;
import unnamed.PrefUtil;
import unnamed.Request;
import unnamed.RequestListener;

public class SyncService extends IntentService implements RequestListener {
    /**
     * Holds the id returned by send for the request in flight, or -1 when none; it is static so it
     * outlasts one service instance, and volatile since request callbacks and the worker thread
     * both touch this class.
     */
    private static volatile int pendingTask = -1;

    /**
     * Lists delivered by the history and favorites downloads, held here until the matching result
     * intent saves them and sets the field back to null.
     */
    private static List historyGames;
    private static List favorGames;

    public SyncService() {
        super("SyncService");
    }

    /**
     * Suits actions that need no game or result extras, such as the copy and clear-history
     * actions.
     */
    public static final void sendAction(Context context, String action) {
        Intent intent = new Intent(context, SyncService.class);
        intent.setAction(action);
        context.startService(intent);
    }

    /**
     * Posts a request outcome back as a result action; reqType picks the branch in resolveResult
     * and success decides whether the sync chain continues.
     */
    public static final void sendResult(Context context, String action, int reqType, boolean success) {
        Intent intent = new Intent(context, SyncService.class);
        intent.setAction(action);
        intent.putExtra("reqType", reqType);
        intent.putExtra("resultSuccess", success);
        context.startService(intent);
    }

    /**
     * The game travels as a Serializable extra and is read back with getSerializableExtra in
     * onHandleIntent.
     */
    public static final void sendGame(Context context, String action, Game game) {
        Intent intent = new Intent(context, SyncService.class);
        intent.setAction(action);
        intent.putExtra("game", game);
        context.startService(intent);
    }

    @Override
    protected void onHandleIntent(Intent intent) {
        String action = intent.getAction();
        GameManager gameManager = CoreApp.getInstance().getMainModule();
        GameDatabase database = gameManager.getDatabase();
        DebugLog.d("Sync", "bg action = " + action);
        // The copy action moves the database stored under user id 0 to the file for the current
        // user. It deletes the old file only when the copy succeeded, then reopens the database
        // for that user and starts the initial download if it is still needed.
        if ("fentario.h5.sync.copy".equals(action)) {
            DebugLog.d("SyncService", "fentario.h5.sync.copy");

            File databasePath = getApplication().getDatabasePath(DbNameUtil.getDatabaseName(0, "GameManager"));
            if (databasePath.exists()) {
                // Closed before copying so the file is not open while its bytes are copied.
                database.close();
                boolean copied = FileUtil.copyFile(databasePath, getApplication().getDatabasePath(DbNameUtil.getDatabaseName(Account.getUserId(), "GameManager")));
                if (copied) {
                    databasePath.delete();
                }

                DebugLog.d("SyncService copyFile = ", "" + copied);
            }

            database.open(getApplication(), Account.getUserId(), "GameManager");
            ensureInitialSync();
        } else {
            // Read for every non-copy action; actions sent without a game, such as clearhis and
            // result, get null here.
            Game gameExtra = (Game) intent.getSerializableExtra("game");

            if("fentario.h5.sync.history".equals(action)) {
                database.addHistory(gameExtra);
                gameManager.reloadHistory();
                // Server work starts only when no request is in flight, the user id is not 0 and
                // the initial download is done. ensureInitialSync is checked last because it may
                // itself send a download and return false, leaving the change pending in the
                // database.
                if (SyncService.pendingTask == -1 && Account.getUserId() != 0 && ensureInitialSync()){
                    if (!database.hasPendingHistoryClear()) {
                        uploadHistory(gameManager, database);
                        return;
                    }
                    // A pending server clear must be sent before new history, so the clear is sent
                    // instead of the upload; the result chain uploads the new entry afterwards.
                    clearServerHistory(gameManager, database);
                    return;
                }
            }

            if ("fentario.h5.sync.clearhis".equals(action)) {
                database.clearHistory();
                gameManager.reloadHistory();

                // Same guard as the other actions, inverted into an early return.
                if ((SyncService.pendingTask != -1) || (Account.getUserId() == 0) || !ensureInitialSync()) {
                    return;
                }
                clearServerHistory(gameManager, database);
            }

            else if ("fentario.h5.sync.favor".equals(action)) {
                database.addFavorite(gameExtra);
                gameManager.addFavorite(gameExtra);
                // The favorite is stored as pending first, so uploadFavorites sends the database's
                // whole pending list rather than only this game.
                if (SyncService.pendingTask == -1 && Account.getUserId() != 0 && ensureInitialSync()) {
                    uploadFavorites(gameManager, database);
                }
            } else if ("fentario.h5.sync.unfavor".equals(action)) {
                database.removeFavorite(gameExtra);
                gameManager.removeFavorite(gameExtra.getId());
                if (SyncService.pendingTask == -1 && Account.getUserId() != 0 && ensureInitialSync()) {
                    removeFavorites(gameManager, database);
                }
            } else if ("fentario.h5.sync.result".equals(action)) {
                // Cleared first so the calls below are free to start the next request.
                SyncService.pendingTask = -1;

                // A failure stops here after resolveResult records it, leaving work pending until
                // a later action. Example: when the history download (14) succeeds,
                // ensureInitialSync sees k_d_h set but not k_d_f_l, sends the favorites download
                // and returns false. When that result (15) arrives, both flags are set and sync
                // proceeds.
                if (resolveResult(intent.getIntExtra("reqType", 0), intent.getBooleanExtra("resultSuccess", false)) && ensureInitialSync()) {
                    // The first time both downloads are done, the flag is set and the manager
                    // reloads instead of uploading. Later results run the chain, where each step
                    // returns true when it has pending work, so && stops at the first one. The
                    // order is favorite adds, favorite removals, history clear, then history
                    // uploads, giving one request per result.
                    if (!PrefUtil.getBoolean(getBaseContext(), "SyncService", "k_n_l_s_d_f", false)) {
                        PrefUtil.putBoolean(getBaseContext(), "SyncService", "k_n_l_s_d_f", true);
                        gameManager.reload();
                    } else if (!uploadFavorites(gameManager, database) && !removeFavorites(gameManager, database) && !clearServerHistory(gameManager, database) && uploadHistory(gameManager, database)) {
                    }
                }
            }
        }
    }

    /**
     * Maps a request type to its database bookkeeping and returns the success flag unchanged, so
     * unlisted types simply pass the flag through.
     */
    private boolean resolveResult(int reqType, boolean isResultSuccesful) {
        DebugLog.d("resolveServerResult msgId = ", "" + reqType);
        boolean isSuccessful = isResultSuccesful;
        GameDatabase database = CoreApp.getInstance().getMainModule().getDatabase();
        switch(reqType) {
            case 9:
                DebugLog.d("Sync", "bg sync = REQ_TYPE_ADD_HISTORY result = " + isResultSuccesful);
                if (isSuccessful){
                    database.onHistorySynced();
                } else {
                    database.onHistorySyncFailed();
                }
                break;
            // A failed clear makes no database call, so the pending clear stays and the chain
            // sends it again later.
            case 11:
                DebugLog.d("Sync", "bg sync = REQ_TYPE_CLEAR_HISTORY result = " + isResultSuccesful);
                if (isSuccessful){
                    database.onHistoryCleared();
                }
                break;
            case 12:
                DebugLog.d("Sync", "bg sync = REQ_TYPE_ADD_FAVOR result = " + isResultSuccesful);
                if (isSuccessful){
                    database.onFavoritesSynced();
                } else {
                    database.onFavoriteSyncFailed();
                }
                break;
            case 13:
                DebugLog.d("Sync", "bg sync = REQ_TYPE_DELETE_FAVOR result = " + isResultSuccesful);
                if (isSuccessful){
                    database.onUnfavoritesSynced();
                } else {
                    database.onFavoriteSyncFailed();
                }
                break;
            // The download is marked done even when the server list is empty, so it is not
            // requested again; the list is saved only when it is not empty.
            case 14:
                DebugLog.d("Sync", "bg sync = REQ_TYPE_GET_HISTORY_GAMES result = " + isResultSuccesful);
                if (isResultSuccesful) {
                    PrefUtil.putBoolean(getBaseContext(), "SyncService", "k_d_h", true);
                    if (!ListUtil.isEmpty(historyGames)) {
                        database.saveHistory(historyGames);
                    }
                    historyGames = null;
                }
                break;
            case 15:
                DebugLog.d("Sync", "bg sync = REQ_TYPE_GET_FAVOR_GAMES result = " + isResultSuccesful);
                if (isResultSuccesful) {
                    PrefUtil.putBoolean(getBaseContext(), "SyncService", "k_d_f_l", true);
                    if (!ListUtil.isEmpty(favorGames)) {
                        database.saveFavorites(favorGames);
                    }
                    favorGames = null;
                }
                break;
        }

        return isResultSuccesful;
    }

    /**
     * Returns whether pending adds exist, not whether a request was sent. When offline, nothing is
     * marked or sent, yet true still stops the result chain.
     */
    private boolean uploadFavorites(GameManager manager, GameDatabase database) {
        boolean hasPending = false;
        List pending = database.getPendingFavorites();
        if (!ListUtil.isEmpty(pending)) {
            hasPending = true;
        }

        if (hasPending && NetworkUtil.isConnected()){
            // Marked before sending; onFavoritesSynced or onFavoriteSyncFailed in resolveResult
            // later settles these rows.
            database.markFavoritesSyncing();
            pendingTask = new AddFavoriteRequest(this, pending).send(20000L);
        }

        return hasPending;
    }

    private boolean uploadHistory(GameManager manager, GameDatabase database) {
        boolean hasPending = false;
        List pending = database.getPendingHistory();
        if (!ListUtil.isEmpty(pending)) {
            hasPending = true;
        }

        if (hasPending && NetworkUtil.isConnected()){
            database.markHistorySyncing();
            pendingTask = new AddHistoryRequest(this, pending).send(20000L);
        }

        return hasPending;
    }

    /**
     * Same pattern as uploadFavorites; a failed delete is reported through onFavoriteSyncFailed,
     * the call shared with adds.
     */
    private boolean removeFavorites(GameManager manager, GameDatabase database) {
        boolean hasPending = false;
        List pending = database.getPendingUnfavorites();
        if (!ListUtil.isEmpty(pending)) {
            hasPending = true;
        }

        if (hasPending && NetworkUtil.isConnected()){
            database.markUnfavoritesSyncing();
            pendingTask = new DeleteFavoriteRequest(this, pending).send(20000L);
        }

        return hasPending;
    }

    /**
     * Has no marking step; the pending flag stays set until onHistoryCleared runs on a successful
     * result.
     */
    private boolean clearServerHistory(GameManager manager, GameDatabase database) {
        boolean hasPending = database.hasPendingHistoryClear();
        if (hasPending && NetworkUtil.isConnected()){
            pendingTask = new ClearHistoryRequest(this).send(20000L);
        }

        return hasPending;
    }

    /**
     * Requests the server history, then the server favorites, if they were not downloaded yet.
     * Returns true only once both have been downloaded.
     */
    private boolean ensureInitialSync() {
        boolean initialSynced = false;

        boolean dlHist = PrefUtil.getBoolean(getBaseContext(), "SyncService", "k_d_h", false);
        boolean dlFav = PrefUtil.getBoolean(getBaseContext(), "SyncService", "k_d_f_l", false);

        DebugLog.d("SyncService", " downloadedHistory = " + dlHist + " downloadedFav = " + dlFav);

        // At most one download is sent per call, history before favorites, and false is returned;
        // the next result intent calls this again to move to the next step.
        if (!dlHist) {
            pendingTask = new GetHistoryGamesRequest(this, 20, 1).send(20000L);
        } else if (!dlFav) {
            pendingTask = new GetFavoriteGamesRequest(this, 1000, 1).send(20000L);
        } else {
            initialSynced = true;
        }

        return initialSynced;
    }

    @Override
    public void onRequestFailed(int requestId, int reqType, int errorCode, Request request) {
        sendResult(getBaseContext(), "fentario.h5.sync.result", reqType, false);
    }

    @Override
    public void onRequestSucceeded(int requestId, int reqType, Object result, Request request) {
        // An intent carries only the type and flag, so the downloaded lists for types 14 and 15
        // are handed over through the static fields.
        sendResult(getBaseContext(), "fentario.h5.sync.result", reqType, true);

        switch (reqType) {
            case 14:
                historyGames = (List) result;
                break;
            case 15:
                favorGames = (List) result;
                break;
        }
    }
}
