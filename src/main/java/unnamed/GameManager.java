/*
 * Game module that places game packages on external storage, checks them, starts downloads and
 * routes server results and store queries to listeners. loadGame checks the installed entry file
 * with verifyGameFile, falls back to a preload zip, and otherwise enqueues a DownloadTask whose
 * DownloadCallback unzips the archive before reporting to the caller's DownloadListener. Each game
 * unpacks into its own folder, named by md5Hex of gameId plus pmt. onCreate must run first,
 * because it builds the GameDao and the SyncManager that the favourite, history and score methods
 * dispatch to. Server results arrive through the two onResult methods.
 */
package unnamed;

import android.os.Environment;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.RandomAccessFile;
import java.lang.ref.WeakReference;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.security.MessageDigest;
import java.util.ArrayList;
import java.util.List;
import java.util.zip.CRC32;

import fentario.h5.CoreApp;

public class GameManager extends AbstractCoreManager
    implements ResultCallback, AppModule {
    /**
     * Listener used for background updates: once the package lands and verifies, the game is saved
     * and announced through onGameDownloaded, while progress and failure are ignored.
     */
    class UpdateListener implements DownloadListener
    {

        @Override
        public void onProgress(int downloaded, int total)
        {
        }

        @Override
        public void onComplete(File file)
        {
            Logger2.logInfo("GameManager", "game updated");
            onGameDownloaded(game);
        }

        @Override
        public void onFinished(boolean downloaded)
        {
        }

        private GameInfo game;

        public UpdateListener(GameInfo gameinfo)
        {
            game = gameinfo;
        }
    }

    /**
     * Bridges DownloadTask events to a DownloadListener for one game, unpacking the archive itself
     * before it tells the listener anything.
     */
    class DownloadCallback
        implements DownloadTask.DownloadListener
    {
    	private WeakReference listenerRef;
        private DownloadListener listener;
        private GameInfo game;

        private DownloadListener getListener()
        {
            // A weakly held listener may already have been collected, so every caller checks the
            // result for null and skips the notice if it is.
            if(listenerRef != null)
                return (DownloadListener)listenerRef.get();
            else
                return listener;
        }

        /**
         * loadGame passes weak=true for the caller's listener. The update path passes false,
         * because nothing else holds its UpdateListener and it has to stay reachable until the
         * download ends.
         */
        public DownloadCallback(DownloadListener downloadlistener, boolean weak, GameInfo gameinfo)
        {
        	listenerRef = null;
            listener = null;
            // a weakly held listener may be released while the download is still running
            if(weak)
                listenerRef = new WeakReference(downloadlistener);
            else
                listener = downloadlistener;
            game = gameinfo;
        }

        @Override
        public boolean isInstalled()
        {
            return GameManager.isGameInstalled(game);
        }

        @Override
        public void onDownloaded(File file)
        {
            // The archive is unpacked and moved into the package directory even when no listener
            // remains to be told.
            GameManager.this.unzipPreload(game, file, true);
            File entryFile = new File(GameManager.getGameDir(game.getGameId(), game.getPmt()) + game.getEntryFile());
            DownloadListener downloadlistener = getListener();
            if(downloadlistener != null)
            {
                // Success needs both the entry file and a matching checksum. Otherwise an entry
                // that lies inside the game directory is deleted, so the next loadGame fetches the
                // game again, and the listener gets onFinished(true).
                if(entryFile.exists() && GameManager.verifyGameFile(game))
                {
                    downloadlistener.onComplete(entryFile);
                } else
                {
                    if(GameManager.isEntryInGameDir(game) && entryFile.exists())
                        entryFile.delete();
                    downloadlistener.onFinished(true);
                }
            }
        }

        @Override
        public void onFinished()
        {
            DownloadListener downloadlistener = getListener();
            // Called when the task ends without a file; the listener gets onFinished(false).
            if(downloadlistener != null)
                downloadlistener.onFinished(false);
        }

        @Override
        public void onProgress(int downloaded, int total)
        {
            DownloadListener downloadlistener = getListener();
            if(downloadlistener != null)
                downloadlistener.onProgress(downloaded, total);
        }
    }


    // XORs a CRC of every file (name, size and, for scripts and pages, MD5 of the content) below the given file
    private static final long computeChecksum(long checksum, String salt, File file)
        throws FileNotFoundException
    {
        // A missing path throws; verifyGameFile catches the exception and reports the game as
        // unverified.
        if(!file.exists())
            throw new FileNotFoundException(file.toString());
        File children[] = file.listFiles();
        // listFiles is non-null only for directories, so directories recurse and plain files are
        // hashed. Because XOR does not depend on order, the listing order does not change the
        // result.
        if(children != null)
        {
            for(int i = 0; i < children.length; i++)
                checksum = computeChecksum(checksum, salt, children[i]);

        } else
        {
            // The logo is skipped because its tail stores the expected value, so that value cannot
            // feed into its own sum.
            if("_logo.jpg".equals(file.getName()))
                return checksum;
            String name = file.getName();
            String contentMd5 = "";
            if(name.endsWith(".js") || name.endsWith(".htm") || name.endsWith(".html"))
            {
                FileInputStream inputstream = null;
                try
                {
                    inputstream = new FileInputStream(file);
                    MessageDigest messagedigest = MessageDigest.getInstance("MD5");
                    byte buffer[] = new byte[2048];
                    int read;
                    for(read = inputstream.read(buffer, 0, buffer.length); read > 0; read = inputstream.read(buffer, 0, buffer.length))
                        messagedigest.update(buffer, 0, read);

                    // If reading or hashing fails, the error is printed and the MD5 part stays
                    // empty, so the file still counts by its name and size.
                    contentMd5 = CoreUtil.toHex(messagedigest.digest());
                }
                catch(Exception exception) {
                	exception.printStackTrace();
                }
                finally {
                	if (inputstream != null)
                		try {
                			inputstream.close();
                		}
                		catch (IOException e) {}
                }
            }
            CRC32 crc32 = new CRC32();
            // Example: with salt "g1v2" and a 300-byte index.html, the CRC covers
            // "g1v2index.html300" followed by the content MD5 in hex; a file of any other type
            // adds nothing after its size.
            crc32.update((salt + name + file.length() + contentMd5).getBytes());
            checksum ^= crc32.getValue();
        }
        return checksum;

    }

    public static File getDownloadFile(String url, String fileName)
    {
        // The name depends only on url and fileName, so the same download always maps to the same
        // .dl file.
        return new File(getDownloadDir() + CoreUtil.md5Hex(url + fileName) + ".dl");
    }

    public static String getPreloadZipPath(GameInfo gameinfo)
    {
        // Uses the same naming rule as the game directory, so the preload zip for a gameId/pmt
        // pair can be found without any index.
        return getPreloadDir() + CoreUtil.md5Hex(gameinfo.getGameId() + gameinfo.getPmt()) + ".zip";
    }

    private boolean unzipPreload(GameInfo gameinfo, File file, boolean keepPackage)
    {
        boolean extracted = false;
        // Returns false without extracting if the package or game directory cannot be prepared, if
        // storage is not mounted, or if the archive is missing or is a directory.
        if(!ensurePackageDir() || !file.exists() || file.isDirectory() || !ensureGameDir(gameinfo.getGameId(), gameinfo.getPmt()))
            return extracted;
        ZipExtractor zipextractor = new ZipExtractor(file.getAbsolutePath(), getGameDir(gameinfo.getGameId(), gameinfo.getPmt()));
        extracted = zipextractor.extract();
        // When keepPackage is set and extraction worked, the archive is moved into the package
        // directory unless it already sits there; loadGame passes false, so a preload zip stays
        // where it is.
        if(keepPackage && extracted)
        {
            File packageFile = new File(getPackageDir() + file.getName());
            if(!file.equals(packageFile) && file.renameTo(packageFile))
                file.delete();
        }
        return extracted;
    }

    private static boolean isEntryInGameDir(GameInfo gameinfo)
    {
        try
        {
            String gameDir = getGameDir(gameinfo.getGameId(), gameinfo.getPmt());
            // Canonical paths resolve .. and links. The trailing separator stops a sibling folder
            // such as abc2 from matching the folder abc. Example: an entry of ../x.html resolves
            // outside the game directory and yields false.
            String dirPath = (new File(gameDir)).getCanonicalPath() + File.separator;
            String entryPath = (new File(gameDir + gameinfo.getEntryFile())).getCanonicalPath();
            return entryPath.startsWith(dirPath);
        }
        catch(IOException ioexception)
        {
            // A path that cannot be resolved counts as outside, so callers treat the game as not
            // installed.
            return false;
        }
    }

    public static boolean hasPreloadZip(GameInfo gameinfo)
    {
        return (new File(getPreloadZipPath(gameinfo))).exists();
    }

    private static String getGameDir(String gameId, String pmt)
    {
        StringBuilder stringbuilder = new StringBuilder();
        stringbuilder.append(Environment.getExternalStorageDirectory().getAbsolutePath()).append(File.separatorChar).append("leyou").append(File.separatorChar).append(".games").append(File.separatorChar);
        String gameSubDir;
        // A null gameId gives the shared root for all games, which clearGameDir deletes as a
        // whole.
        if(gameId == null)
        {
            gameSubDir = "";
        } else
        {
            // pmt is part of the hash, so each pmt value of a game unpacks into its own folder.
            gameSubDir = CoreUtil.md5Hex(gameId + pmt) + File.separatorChar;
        }
        return stringbuilder.append(gameSubDir).toString();
    }

    private boolean ensureGameDir(String gameId, String pmt)
    {
        File file = new File(getGameDir(gameId, pmt));
        if(!file.exists())
        {
            // A .nomedia file keeps the Android media scanner out of the new folder; a failure to
            // create it is only printed.
            file.mkdirs();
            try
            {
                (new File(file, ".nomedia")).createNewFile();
            }
            catch(IOException ioexception)
            {
                ioexception.printStackTrace();
            }
        }
        // The result shows only whether storage is mounted, not whether mkdirs succeeded.
        return Environment.MEDIA_MOUNTED.equals(Environment.getExternalStorageState());
    }

    public static final boolean isGameInstalled(GameInfo gameinfo)
    {
        if(!isEntryInGameDir(gameinfo))
            return false;
        // Installed means only that the entry file exists inside the game directory; unlike
        // verifyGameFile, no checksum is checked here.
        String entryPath = getGameDir(gameinfo.getGameId(), gameinfo.getPmt()) + gameinfo.getEntryFile();
        return (new File(entryPath)).exists();
    }

    public static final boolean verifyGameFile(GameInfo gameinfo)
    {
        if(!isEntryInGameDir(gameinfo))
            return false;
        String entryPath = getGameDir(gameinfo.getGameId(), gameinfo.getPmt()) + gameinfo.getEntryFile();
        // The logo and the checksummed tree are both taken from the entry file's own folder, which
        // may be a subfolder of the game directory.
        String entryDir = (new File(entryPath)).getParent() + File.separatorChar;
        File file = new File(entryDir + "_logo.jpg");
        if(!file.exists())
            return false;
        RandomAccessFile randomaccessfile = null;
        try
        {
            randomaccessfile = new RandomAccessFile(file, "r");
            long length = randomaccessfile.length();
            // A logo shorter than 16 bytes cannot hold the marker, so the check fails.
            if(length < 16L)
                return false;
            // the last 16 bytes of the logo hold a marker byte followed by the package checksum
            randomaccessfile.seek(randomaccessfile.length() - 16L);
            byte marker[] = new byte[16];
            randomaccessfile.readFully(marker, 0, 16);
            // Without flag sixteen, a marker byte other than 3 accepts the game without computing
            // any checksum.
            if(!gameinfo.hasFlagSixteen() && marker[0] != 3)
                return true;
            // The salt is gameId plus pmt, the same pair that names the game directory.
            long checksum = computeChecksum(0L, gameinfo.getGameId() + gameinfo.getPmt(), new File(entryDir));
            ByteBuffer bytebuffer = ByteBuffer.allocate(8).order(ByteOrder.BIG_ENDIAN);
            bytebuffer.putLong(checksum);
            byte checksumBytes[] = bytebuffer.array();
            // only the low four bytes of the checksum are compared
            int i = 4;
            while (i < checksumBytes.length) {
                // Bytes 4 to 7 of the big-endian value, its low 32 bits, are compared with marker
                // bytes 1 to 4. Each CRC32 value fits in 32 bits and the XOR starts at 0, so bytes
                // 0 to 3 are always zero.
                if(checksumBytes[i] != marker[i - 3])
                    return false;
            	i++;
            }
            return true;
        }
        catch(Exception exception)
        {
            // Any read or checksum failure, including a missing folder, counts as unverified.
            exception.printStackTrace();
            return false;
        }
        finally
        {
            if(randomaccessfile != null)
                try
                {
                    randomaccessfile.close();
                }
                catch(IOException ioexception) { }
        }
    }

    public static final void clearPackageCache()
    {
        File file = new File(getPackageDir());
        // Deletes every kept package archive; games that are already unpacked stay.
        if(file.exists())
            CoreUtil.deleteRecursive(file);
    }

    public static final String getCacheDir()
    {
        // The folder is created on first use with a .nomedia marker, and the path is returned even
        // if creation failed.
        String dir = Environment.getExternalStorageDirectory().getAbsolutePath() + File.separatorChar + "leyou" + File.separatorChar + ".cache" + File.separatorChar;
        File file = new File(dir);
        if(!file.exists())
        {
            file.mkdirs();
            try
            {
                (new File(file, ".nomedia")).createNewFile();
            }
            catch(IOException ioexception)
            {
                ioexception.printStackTrace();
            }
        }
        return dir;
    }

    public static final void clearGameDir()
    {
        // Deletes the whole games root, which removes every unpacked game.
        File file = new File(getGameDir(null, null));
        if(file.exists())
            CoreUtil.deleteRecursive(file);
    }

    public static final boolean hasEnoughSpace()
    {
        File file = Environment.getExternalStorageDirectory();
        // Requires more than 0xfa000 (1,024,000) bytes of usable space on external storage.
        return file.getUsableSpace() > 0xfa000L;
    }

    private static String getPackageDir()
    {
        return Environment.getExternalStorageDirectory().getAbsolutePath() + File.separatorChar + "leyou" + File.separatorChar + ".pkgs" + File.separatorChar;
    }

    private static String getPreloadDir()
    {
        return Environment.getExternalStorageDirectory().getAbsolutePath() + File.separatorChar + "leyou" + File.separatorChar + ".pre" + File.separatorChar;
    }

    private static String getDownloadDir()
    {
        String dir = Environment.getExternalStorageDirectory().getAbsolutePath() + File.separatorChar + "leyou" + File.separatorChar + "dl" + File.separatorChar;
        File file = new File(dir);
        if(!file.exists())
        {
            file.mkdirs();
            try
            {
                (new File(file, ".nomedia")).createNewFile();
            }
            catch(IOException ioexception)
            {
                ioexception.printStackTrace();
            }
        }
        return dir;
    }

    private boolean ensurePreloadDir()
    {
        File file = new File(getPreloadDir());
        if(!file.exists())
            file.mkdirs();
        // Unlike ensurePackageDir, no .nomedia file is made, and whether the folder exists is not
        // part of the result.
        return Environment.MEDIA_MOUNTED.equals(Environment.getExternalStorageState());
    }

    private boolean ensurePackageDir()
    {
        File file = new File(getPackageDir());
        if(!file.exists())
        {
            file.mkdirs();
            try
            {
                (new File(file, ".nomedia")).createNewFile();
            }
            catch(IOException ioexception)
            {
                ioexception.printStackTrace();
            }
        }
        // True only when the folder now exists and storage is mounted.
        return file.exists() && Environment.MEDIA_MOUNTED.equals(Environment.getExternalStorageState());
    }

    public int loadGame(GameInfo gameinfo, DownloadListener downloadlistener, BaseDownloadTask.TaskType tasktype, boolean usePreload)
    {
        int taskId;
        File file;
        taskId = -1;
    	boolean verified = false;
        // Entry path as unpacked from the package; it is trusted only when isEntryInGameDir holds.
        file = new File(getGameDir(gameinfo.getGameId(), gameinfo.getPmt()) + gameinfo.getEntryFile());
        boolean inGameDir = isEntryInGameDir(gameinfo);
        // An existing entry that fails verification is deleted so that it is never reused.
        if(inGameDir && file.exists()){
        	verified = verifyGameFile(gameinfo);
        	if (!verified){
        		file.delete();
        	}
        }
        if(verified == false)
        {
            if(inGameDir && file.exists())
                file.delete();
            File preloadZip = new File(getPreloadZipPath(gameinfo));
            // The recursive call passes usePreload as false, so at most one preload attempt is
            // made; if the unpacked files still fail verification, that call downloads instead.
            if(usePreload && unzipPreload(gameinfo, preloadZip, false))
            {
                Logger2.logInfo("GameManager", "====== extracted preload package for " + gameinfo.getGameId() + " ======");
                taskId = loadGame(gameinfo, downloadlistener, tasktype, false);
            } else
            {
                // The listener is held weakly, so a caller that goes away is not kept alive by the
                // download. The returned task id lets cancelDownload and resumeDownload act on the
                // task.
                DownloadTask downloadtask = new DownloadTask(ServerConfig.getGameDownloadDomain() + gameinfo.getDownloadLink(), gameinfo.getPmt(), new DownloadCallback(downloadlistener, true, gameinfo));
                downloadtask.setStatus(tasktype);
                taskId = downloadtask.enqueue();
            }
        } else
        {
            // A verified game is reported synchronously, and -1 is returned because no task was
            // started.
            downloadlistener.onComplete(file);
        }
        
        return taskId;
    }
    
    @Override
    public void onStart()
    {
        // While a download-history request is pending, onPause runs: it reopens the session, marks
        // history and favourites as pending and dispatches event 1. Otherwise only the session is
        // reopened for the current user.
        if(DownloadHistoryRequest.isPending())
            onPause(false);
        else
        	this.gameStore.openSession(CoreApp.getInstance(), AppConfigs.getUserId(), "GameManager");
    }

    @Override
    public void onExit(int type)
    {
    	this.gameStore.openSession(CoreApp.getInstance(), AppConfigs.getUserId(), "GameManager");
    }

    @Override
    public void onResult(int requestId, int callbackCode, int status, BaseRequest baserequest)
    {
        // Results that carry only a status: list requests are answered with code 0x20001, null
        // data, the page number and the status, and banner requests with code 0x20006.
        switch(callbackCode)
        {
        case 6:
            GameListRequest gamelistrequest = (GameListRequest)baserequest;
            // Listeners are optional; a request without one gets no message.
            if(gamelistrequest.listener != null)
                (new MessageSender(gamelistrequest.listener, 0x20001)).send(null, gamelistrequest.pageNo, status);
            break;

        case 20:
            BannerRequest bannerrequest = (BannerRequest)baserequest;
            if(bannerrequest.listener != null)
                (new MessageSender(bannerrequest.listener, 0x20006)).send(null);
            break;

        default:
            break;
        }
    }

    @Override
    public void onResult(int requestId, int callbackCode, Object obj, BaseRequest baserequest)
    {
        switch(callbackCode)
        {
        case 6:
            // Data results for game lists pass on the data, the page number and the request's
            // hasNew value.
            GameListRequest gamelistrequest = (GameListRequest)baserequest;
            if(gamelistrequest.listener != null)
                (new MessageSender(gamelistrequest.listener, 0x20000)).send(obj, gamelistrequest.pageNo, gamelistrequest.hasNew);
            break;

        // For each listed game that is not installed, an UPDATE download is queued; its
        // UpdateListener saves and announces the game once the package verifies.
        case 19: 
            ArrayList arraylist = (ArrayList)obj;
            if(arraylist != null)
            {
                for(int i = 0; i < arraylist.size(); i++)
                {
                    GameInfo gameinfo = (GameInfo)arraylist.get(i);
                    if(isGameInstalled(gameinfo))
                        continue;
                    DownloadTask downloadtask = new DownloadTask(ServerConfig.getGameDownloadDomain() + gameinfo.getDownloadLink(), gameinfo.getPmt(), new DownloadCallback(new UpdateListener(gameinfo), false, gameinfo));
                    downloadtask.setStatus(BaseDownloadTask.TaskType.UPDATE);
                    downloadtask.enqueue();
                }

            }
            break;

        case 20:
            BannerRequest bannerrequest = (BannerRequest)baserequest;
            if(bannerrequest.listener != null)
                (new MessageSender(bannerrequest.listener, 0x20005)).send(obj);
            break;

        default:
            break;
        }
    }

    /**
     * Game list and banner requests are scheduled to start after 20000 ms rather than at once, and
     * their results come back through onResult.
     */
    public void fetchGameList(int pageNo, int pageSize, CoreEventListener listener)
    {
        (new GameListRequest(this, pageSize, pageNo, listener)).scheduleAfter(20000L);
    }

    /**
     * Store changes go through the SyncManager as numbered events: 2 favour, 3 unfavour, 4
     * history, 5 clear history, 6 score, and 1 from onPause.
     */
    public void saveHistory(String gameId)
    {
        eventDispatcher.dispatch(4, gameId);
    }

    public void fetchGamesByType(String type, int limit, CoreEventListener listener)
    {
        (new MessageSender(new GameListCallback(this, limit, listener), 0)).send(type);
    }

    public void updateGameScore(String gameId, AchievementRecord achievementrecord)
    {
        eventDispatcher.dispatch(6, achievementrecord);
    }

    public void fetchBanners(String sign, CoreEventListener listener)
    {
        (new BannerRequest(this, sign, listener)).scheduleAfter(20000L);
    }

    public void fetchAllGames(CoreEventListener listener)
    {
        (new MessageSender(new AllGamesCallback(this, listener), 0)).send(null);
    }

    @Override
    public void onPause(boolean forceLogin)
    {
    	// Reopens the store session for the current user before the pending flags are set and
    	// event 1 is dispatched.
    	gameStore.openSession(CoreApp.getInstance(), AppConfigs.getUserId(), "GameManager");
        DownloadHistoryRequest.setPending(true);
        FavoritesRequest.setPending(true);
        eventDispatcher.dispatch(1, null);
    }

    @Override
    public void onResume()
    {
        // Registers the same network handler again, this time without an event id.
        CoreApp.getInstance().getNetworkMonitor().addListener(eventListener);
    }

    public void cancelDownload(int taskId)
    {
        DownloadTask.stopById(taskId);
    }

    public void fetchHistories(int page, int size, CoreEventListener listener)
    {
        (new MessageSender(new GameScoreQueryCallback(this, page, size, listener), 0)).send(Integer.valueOf(page));
    }

    public void favourGame(String gameId)
    {
        eventDispatcher.dispatch(2, gameId);
    }

    @Override
    public void onPause()
    {
    }

    public void resumeDownload(int taskId)
    {
        // A resumed task always restarts as NORMAL, whatever type it was queued with.
        DownloadTask.startById(taskId, BaseDownloadTask.TaskType.NORMAL);
    }

    public void unfavourGame(String gameId)
    {
        eventDispatcher.dispatch(3, gameId);
    }

    /**
     * The request starts immediately, unlike the scheduled list and banner requests.
     */
    public void checkUpdate(GameInfo gameinfo)
    {
        (new GameUpdateRequest(this, new String[] {
            gameinfo.getGameId()
        }, new String[] {
            gameinfo.getPmt()
        })).startNow();
    }

    @Override
    public void onCreate()
    {
        // The store must exist before the SyncManager that wraps it. The session starts with user
        // id 0 and is reopened with the real user id by onStart, onExit or onPause.
        gameStore = new GameDao();
        eventDispatcher = new SyncManager(this, gameStore);
        gameStore.openSession(CoreApp.getInstance(), 0, "GameManager");
        // Network events with id 0x30001 reach GameEventHandler, which resumes pending uploads
        // once the network is connected.
        CoreApp.getInstance().getNetworkMonitor().addListener(0x30001, eventListener);
    }

    public void notifyGameChanged(String gameId)
    {
        fireEvent(0x20002, new Object[] {
            gameId
        });
    }

    @Override
    public void onRestart()
    {
        // Recreates the package and preload folders, then retries any pending uploads.
        ensurePackageDir();
        ensurePreloadDir();
        AchievementUploadRequest.resumePendingUploads();
    }

    public void notifyGameRemoved(String gameId)
    {
        fireEvent(0x20003, new Object[] {
            gameId
        });
    }

    @Override
    public int getModuleId()
    {
        return 0x20000;
    }

    public void onGameDownloaded(GameInfo gameinfo)
    {
        (new MessageSender(new GameSaveCallback(this, gameinfo), 0)).send(null);
        // The store write is handed to a MessageSender first, then event 0x20005 carries the game
        // itself rather than an array.
        fireEvent(0x20005, gameinfo);
    }

    public boolean isFavourite(String gameId)
    {
        return gameStore.isGameInFavorList(gameId);
    }

    public List getGames()
    {
        return GameListRequest.loadCachedGames();
    }

    public AchievementRecord getHighestScore(String gameId)
    {
        return gameStore.queryGameHighestScore(gameId);
    }

    public BannerList getCachedBanners()
    {
        return BannerRequest.loadCachedBanners();
    }

    public void notifyHistoriesChanged()
    {
        fireEvent(0x20004, new Object[0]);
    }

    public void notifyGamesChanged()
    {
        fireEvent(0x20001, new Object[0]);
    }

    public void notifyListChanged()
    {
        fireEvent(0x20004, new Object[0]);
    }

    public void clearHistory()
    {
        eventDispatcher.dispatch(5, null);
    }

    private SyncManager eventDispatcher;
    /**
     * Created together with the object, so it already exists when onCreate registers it.
     */
    private DispatchListener eventListener = new GameEventHandler(this);
    /**
     * Package-visible so that the callback classes can query and write it; null until onCreate
     * runs.
     */
    GameDao gameStore;
}
