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
    class UpdateListener implements DownloadListener
    {

        @Override
        public void onProgress(int i, int j)
        {
        }

        @Override
        public void onComplete(File file)
        {
            Logger2.logInfo("GameManager", "game updated");
            onGameDownloaded(game);
        }

        @Override
        public void onFinished(boolean flag)
        {
        }

        private GameInfo game;

        public UpdateListener(GameInfo gameinfo)
        {
            game = gameinfo;
        }
    }

    class DownloadCallback
        implements DownloadTask.DownloadListener
    {
    	private WeakReference listenerRef;
        private DownloadListener listener;
        private GameInfo game;

        private DownloadListener getListener()
        {
            if(listenerRef != null)
                return (DownloadListener)listenerRef.get();
            else
                return listener;
        }

        public DownloadCallback(DownloadListener downloadlistener, boolean flag, GameInfo gameinfo)
        {
        	listenerRef = null;
            listener = null;
            // a weakly held listener may be released while the download is still running
            if(flag)
                listenerRef = new WeakReference(downloadlistener);
            else
                listener = downloadlistener;
            game = gameinfo;
        }

        @Override
        public boolean canRetry()
        {
            return GameManager.isGameInstalled(game);
        }

        @Override
        public void onDownloaded(File file)
        {
            GameManager.this.unzipPreload(game, file, true);
            File file1 = new File((new StringBuilder()).append(GameManager.getGameDir(game.getGameId(), game.getPmt())).append(game.getEntryFile()).toString());
            DownloadListener downloadlistener = getListener();
            if(downloadlistener != null)
            {
                if(file1.exists() && GameManager.verifyGameFile(game))
                {
                    downloadlistener.onComplete(file1);
                } else
                {
                    if(GameManager.isEntryInGameDir(game) && file1.exists())
                        file1.delete();
                    downloadlistener.onFinished(true);
                }
            }
        }

        @Override
        public void onFinished()
        {
            DownloadListener downloadlistener = getListener();
            if(downloadlistener != null)
                downloadlistener.onFinished(false);
        }

        @Override
        public void onProgress(int i, int j)
        {
            DownloadListener downloadlistener = getListener();
            if(downloadlistener != null)
                downloadlistener.onProgress(i, j);
        }
    }


    // XORs a CRC of every file (name, size and, for scripts and pages, MD5 of the content) below the given file
    private static final long computeChecksum(long l, String s, File file)
        throws FileNotFoundException
    {
        if(!file.exists())
            throw new FileNotFoundException(file.toString());
        File afile[] = file.listFiles();
        if(afile != null)
        {
            for(int i = 0; i < afile.length; i++)
                l = computeChecksum(l, s, afile[i]);

        } else
        {
            if("_logo.jpg".equals(file.getName()))
                return l;
            String s1 = file.getName();
            String s2 = "";
            if(s1.endsWith(".js") || s1.endsWith(".htm") || s1.endsWith(".html"))
            {
                FileInputStream inputstream = null;
                try
                {
                    inputstream = new FileInputStream(file);
                    MessageDigest messagedigest = MessageDigest.getInstance("MD5");
                    byte abyte0[] = new byte[2048];
                    int k;
                    for(k = inputstream.read(abyte0, 0, abyte0.length); k > 0; k = inputstream.read(abyte0, 0, abyte0.length))
                        messagedigest.update(abyte0, 0, k);

                    s2 = CoreUtil.toHex(messagedigest.digest());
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
            crc32.update((new StringBuilder()).append(s).append(s1).append(file.length()).append(s2).toString().getBytes());
            l ^= crc32.getValue();
        }
        return l;

    }

    public static File getDownloadFile(String s, String s1)
    {
        return new File((new StringBuilder()).append(getDownloadDir()).append(CoreUtil.md5Hex(s + s1)).append(".dl").toString());
    }

    public static String getPreloadZipPath(GameInfo gameinfo)
    {
        return (new StringBuilder()).append(getPreloadDir()).append(CoreUtil.md5Hex(gameinfo.getGameId() + gameinfo.getPmt())).append(".zip").toString();
    }

    private boolean unzipPreload(GameInfo gameinfo, File file, boolean flag)
    {
        boolean flag1 = false;
        if(!ensurePackageDir() || !file.exists() || file.isDirectory() || !ensureGameDir(gameinfo.getGameId(), gameinfo.getPmt()))
            return flag1;
        ZipExtractor zipextractor = new ZipExtractor(file.getAbsolutePath(), getGameDir(gameinfo.getGameId(), gameinfo.getPmt()));
        flag1 = zipextractor.extract();
        if(flag && flag1)
        {
            File file1 = new File((new StringBuilder()).append(getPackageDir()).append(file.getName()).toString());
            if(!file.equals(file1) && file.renameTo(file1))
                file.delete();
        }
        return flag1;
    }

    private static boolean isEntryInGameDir(GameInfo gameinfo)
    {
        try
        {
            String s = getGameDir(gameinfo.getGameId(), gameinfo.getPmt());
            String s1 = (new File(s)).getCanonicalPath() + File.separator;
            String s2 = (new File(s + gameinfo.getEntryFile())).getCanonicalPath();
            return s2.startsWith(s1);
        }
        catch(IOException ioexception)
        {
            return false;
        }
    }

    public static boolean hasPreloadZip(GameInfo gameinfo)
    {
        return (new File(getPreloadZipPath(gameinfo))).exists();
    }

    private static String getGameDir(String s, String s1)
    {
        StringBuilder stringbuilder = new StringBuilder();
        stringbuilder.append(Environment.getExternalStorageDirectory().getAbsolutePath()).append(File.separatorChar).append("leyou").append(File.separatorChar).append(".games").append(File.separatorChar);
        String s2;
        if(s == null)
        {
            s2 = "";
        } else
        {
            s2 = (new StringBuilder()).append(CoreUtil.md5Hex(s + s1)).append(File.separatorChar).toString();
        }
        return stringbuilder.append(s2).toString();
    }

    private boolean ensureGameDir(String s, String s1)
    {
        String s2 = getGameDir(s, s1);
        File file = new File(s2);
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
        return "mounted".equals(Environment.getExternalStorageState());
    }

    public static final boolean isGameInstalled(GameInfo gameinfo)
    {
        if(!isEntryInGameDir(gameinfo))
            return false;
        String s = (new StringBuilder()).append(getGameDir(gameinfo.getGameId(), gameinfo.getPmt())).append(gameinfo.getEntryFile()).toString();
        return (new File(s)).exists();
    }

    public static final boolean verifyGameFile(GameInfo gameinfo)
    {
        if(!isEntryInGameDir(gameinfo))
            return false;
        String s = (new StringBuilder()).append(getGameDir(gameinfo.getGameId(), gameinfo.getPmt())).append(gameinfo.getEntryFile()).toString();
        String s1 = (new StringBuilder()).append((new File(s)).getParent()).append(File.separatorChar).toString();
        File file = new File((new StringBuilder()).append(s1).append("_logo.jpg").toString());
        if(!file.exists())
            return false;
        RandomAccessFile randomaccessfile = null;
        try
        {
            randomaccessfile = new RandomAccessFile(file, "r");
            long l = randomaccessfile.length();
            if(l < 16L)
                return false;
            // the last 16 bytes of the logo hold a marker byte followed by the package checksum
            randomaccessfile.seek(randomaccessfile.length() - 16L);
            byte abyte0[] = new byte[16];
            randomaccessfile.readFully(abyte0, 0, 16);
            if(!gameinfo.hasFlagSixteen() && abyte0[0] != 3)
                return true;
            long l1 = computeChecksum(0L, (new StringBuilder()).append(gameinfo.getGameId()).append(gameinfo.getPmt()).toString(), new File(s1));
            ByteBuffer bytebuffer = ByteBuffer.allocate(8).order(ByteOrder.BIG_ENDIAN);
            bytebuffer.putLong(l1);
            byte abyte1[] = bytebuffer.array();
            // only the low four bytes of the checksum are compared
            int i = 4;
            while (i < abyte1.length) {
                if(abyte1[i] != abyte0[i - 3])
                    return false;
            	i++;
            }
            return true;
        }
        catch(Exception exception)
        {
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
        String s = getPackageDir();
        File file = new File(s);
        if(file.exists())
            CoreUtil.deleteRecursive(file);
    }

    public static final String getCacheDir()
    {
        String s = (new StringBuilder()).append(Environment.getExternalStorageDirectory().getAbsolutePath()).append(File.separatorChar).append("leyou").append(File.separatorChar).append(".cache").append(File.separatorChar).toString();
        File file = new File(s);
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
        return s;
    }

    public static final void clearGameDir()
    {
        String s = getGameDir(null, null);
        File file = new File(s);
        if(file.exists())
            CoreUtil.deleteRecursive(file);
    }

    public static final boolean hasEnoughSpace()
    {
        File file = Environment.getExternalStorageDirectory();
        return file.getUsableSpace() > 0xfa000L;
    }

    private static String getPackageDir()
    {
        return (new StringBuilder()).append(Environment.getExternalStorageDirectory().getAbsolutePath()).append(File.separatorChar).append("leyou").append(File.separatorChar).append(".pkgs").append(File.separatorChar).toString();
    }

    private static String getPreloadDir()
    {
        return (new StringBuilder()).append(Environment.getExternalStorageDirectory().getAbsolutePath()).append(File.separatorChar).append("leyou").append(File.separatorChar).append(".pre").append(File.separatorChar).toString();
    }

    private static String getDownloadDir()
    {
        String s = (new StringBuilder()).append(Environment.getExternalStorageDirectory().getAbsolutePath()).append(File.separatorChar).append("leyou").append(File.separatorChar).append("dl").append(File.separatorChar).toString();
        File file = new File(s);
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
        return s;
    }

    private boolean ensurePreloadDir()
    {
        File file = new File(getPreloadDir());
        if(!file.exists())
            file.mkdirs();
        return "mounted".equals(Environment.getExternalStorageState());
    }

    private boolean ensurePackageDir()
    {
        String s = getPackageDir();
        File file = new File(s);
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
        return file.exists() && "mounted".equals(Environment.getExternalStorageState());
    }

    public int loadGame(GameInfo gameinfo, DownloadListener downloadlistener, BaseDownloadTask.TaskType tasktype, boolean flag)
    {
        int i;
        File file;
        i = -1;
    	boolean flag1 = false;
        file = new File((new StringBuilder()).append(getGameDir(gameinfo.getGameId(), gameinfo.getPmt())).append(gameinfo.getEntryFile()).toString());
        boolean flag2 = isEntryInGameDir(gameinfo);
        if(flag2 && file.exists()){
        	flag1 = verifyGameFile(gameinfo);
        	if (!flag1){
        		file.delete();
        	}
        }
        if(flag1 == false)
        {
            if(flag2 && file.exists())
                file.delete();
            File file1 = new File(getPreloadZipPath(gameinfo));
            if(flag && unzipPreload(gameinfo, file1, false))
            {
                Logger2.logInfo("GameManager", "====== extracted preload package for " + gameinfo.getGameId() + " ======");
                i = loadGame(gameinfo, downloadlistener, tasktype, false);
            } else
            {
                DownloadTask downloadtask = new DownloadTask((new StringBuilder()).append(ServerConfig.getGameDownloadDomain()).append(gameinfo.getDownloadLink()).toString(), gameinfo.getPmt(), new DownloadCallback(downloadlistener, true, gameinfo));
                downloadtask.setStatus(tasktype);
                i = downloadtask.enqueue();
            }
        } else
        {
            downloadlistener.onComplete(file);
        }
        
        return i;
    }
    
    @Override
    public void onStart()
    {
        if(DownloadHistoryRequest.isPending())
            onPause(false);
        else
        	this.gameStore.openSession(CoreApp.getInstance(), AppConfigs.getUserId(), "GameManager");
    }

    @Override
    public void onExit(int i)
    {
    	this.gameStore.openSession(CoreApp.getInstance(), AppConfigs.getUserId(), "GameManager");
    }

    @Override
    public void onResult(int i, int j, int k, BaseRequest baserequest)
    {
        switch(j)
        {
        case 6:
            GameListRequest gamelistrequest1 = (GameListRequest)baserequest;
            if(gamelistrequest1.listener != null)
                (new MessageSender(gamelistrequest1.listener, 0x20001)).send(null, gamelistrequest1.pageNo, k);
            break;

        case 20:
            BannerRequest bannerrequest1 = (BannerRequest)baserequest;
            if(bannerrequest1.listener != null)
                (new MessageSender(bannerrequest1.listener, 0x20006)).send(null);
            break;

        default:
            break;
        }
    }

    @Override
    public void onResult(int i, int j, Object obj, BaseRequest baserequest)
    {
        switch(j)
        {
        case 6:
            GameListRequest gamelistrequest = (GameListRequest)baserequest;
            if(gamelistrequest.listener != null)
                (new MessageSender(gamelistrequest.listener, 0x20000)).send(obj, gamelistrequest.pageNo, gamelistrequest.hasNew);
            break;

        case 19: 
            ArrayList arraylist = (ArrayList)obj;
            if(arraylist != null)
            {
                for(int k = 0; k < arraylist.size(); k++)
                {
                    GameInfo gameinfo = (GameInfo)arraylist.get(k);
                    if(isGameInstalled(gameinfo))
                        continue;
                    DownloadTask downloadtask = new DownloadTask((new StringBuilder()).append(ServerConfig.getGameDownloadDomain()).append(gameinfo.getDownloadLink()).toString(), gameinfo.getPmt(), new DownloadCallback(new UpdateListener(gameinfo), false, gameinfo));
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

    public void fetchHistories(int i, int j, CoreEventListener listener)
    {
        (new GameListRequest(this, j, i, listener)).scheduleAfter(20000L);
    }

    public void favouriteGame(String s)
    {
        eventDispatcher.dispatch(4, s);
    }

    public void fetchGamesByType(String s, int i, CoreEventListener listener)
    {
        (new MessageSender(new GameListCallback(this, i, listener), 0)).send(s);
    }

    public void updateGameScore(String s, AchievementRecord achievementrecord)
    {
        eventDispatcher.dispatch(6, achievementrecord);
    }

    public void fetchFavourites(String s, CoreEventListener listener)
    {
        (new BannerRequest(this, s, listener)).scheduleAfter(20000L);
    }

    public void fetchAllGames(CoreEventListener listener)
    {
        (new MessageSender(new AllGamesCallback(this, listener), 0)).send(null);
    }

    @Override
    public void onPause(boolean flag)
    {
    	gameStore.openSession(CoreApp.getInstance(), AppConfigs.getUserId(), "GameManager");
        DownloadHistoryRequest.setPending(true);
        FavoritesRequest.setPending(true);
        eventDispatcher.dispatch(1, null);
    }

    @Override
    public void onResume()
    {
        CoreApp.getInstance().getServiceManager().addListener(eventListener);
    }

    public void cancelDownload(int i)
    {
        DownloadTask.stopById(i);
    }

    public void fetchGameScores(int i, int j, CoreEventListener listener)
    {
        (new MessageSender(new GameScoreQueryCallback(this, i, j, listener), 0)).send(Integer.valueOf(i));
    }

    public void addGame(String s)
    {
        eventDispatcher.dispatch(2, s);
    }

    @Override
    public void onPause()
    {
    }

    public void resumeDownload(int i)
    {
        DownloadTask.startById(i, BaseDownloadTask.TaskType.NORMAL);
    }

    public void removeGame(String s)
    {
        eventDispatcher.dispatch(3, s);
    }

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
        gameStore = new GameDao();
        eventDispatcher = new SyncManager(this, gameStore);
        gameStore.openSession(CoreApp.getInstance(), 0, "GameManager");
        CoreApp.getInstance().getServiceManager().addListener(0x30001, eventListener);
    }

    public void notifyGameStart(String s)
    {
        fireEvent(0x20002, new Object[] {
            s
        });
    }

    @Override
    public void onRestart()
    {
        ensurePackageDir();
        ensurePreloadDir();
        AchievementUploadRequest.resumePendingUploads();
    }

    public void notifyGameStop(String s)
    {
        fireEvent(0x20003, new Object[] {
            s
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
        fireEvent(0x20005, gameinfo);
    }

    public boolean hasGame(String s)
    {
        return gameStore.isGameInFavorList(s);
    }

    public List getGames()
    {
        return GameListRequest.loadCachedGames();
    }

    public AchievementRecord getGame(String s)
    {
        return gameStore.queryGameHighestScore(s);
    }

    public BannerList getGameFilter()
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

    public void clearGames()
    {
        eventDispatcher.dispatch(5, null);
    }

    private SyncManager eventDispatcher;
    private DispatchListener eventListener = new GameEventHandler(this);
    GameDao gameStore;
}
