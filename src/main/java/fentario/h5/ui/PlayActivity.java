/*
 * Hosts one HTML5 game in a full-screen activity and bridges it to native features. onCreate picks
 * the rendering engine once from the browser core manager's state, either a PKXwalkView or a
 * PKWebview, and puts it under the cover image and the floating PK button. Pages call in through
 * callnative, which runs share, favourite, log and save/load actions. The "saveGameStatus" action
 * drives scoring: it keeps the best record, checks for cheating with the drift checker and the
 * watchdog thread, and uploads new highs. Most follow-up work is posted as numbered messages to
 * eventDispatcher. The static accessors at the end let the separately defined listeners, which
 * receive this activity, reach its private state.
 */
package fentario.h5.ui;

import android.annotation.SuppressLint;
import android.app.ActionBar;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.res.Configuration;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.media.AudioManager;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.HandlerThread;
import android.os.Looper;
import android.os.Message;
import android.os.SystemClock;
import android.text.TextUtils;
import android.util.Log;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.View.MeasureSpec;
import android.view.Window;
import android.view.WindowManager;
import android.webkit.WebView;
import android.widget.FrameLayout;
import android.widget.FrameLayout.LayoutParams;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import fentario.h5.CoreApp;
import fentario.h5.PKApp;
import fentario.h5.ui.widget.IPKCallNativeHandler;
import fentario.h5.ui.widget.IPKWebView;
import fentario.h5.ui.widget.PKWebview;
import fentario.h5.ui.widget.PKXwalkView;

import org.json.JSONException;
import org.json.JSONObject;
import org.json.JSONStringer;
import org.xwalk.core.XWalkPreferences;

import unnamed.AchievementRecord;
import unnamed.AchievementUploadRequest;
import unnamed.AcceleratorClickListener;
import unnamed.R;
import unnamed.BrowserCoreManager;
import unnamed.MessageSender;
import unnamed.ConfirmDialog2;
import unnamed.ConfirmDialog2.Builder;
import unnamed.CoreEventListener;
import unnamed.CoreUtil;
import unnamed.DismissTouchListener;
import unnamed.DispatchListener;
import unnamed.DownloadListener;
import unnamed.DriftChecker;
import com.nostra13.universalimageloader.core.assist.FailReason;
import unnamed.GameInfo;
import unnamed.GameManager;
import unnamed.ImageDisplayHelper;
import unnamed.ImageLoadingListener;
import unnamed.Logger2;
import unnamed.PlayActivityNotifyListener;
import unnamed.PlayCallback;
import unnamed.PlayEventHandler;
import unnamed.PlayScreenCheckedListener;
import unnamed.PlayStopClickListener;
import unnamed.PlayTouchListener;
import unnamed.ReloadClickListener;
import unnamed.RestartClickListener;
import unnamed.ServerConfig;
import unnamed.SharedPrefs;
import unnamed.ShareDialog;
import unnamed.ShareDialog.ShareContent;
import unnamed.StatLogs;
import unnamed.StatRecord;
import unnamed.ToastUtils;
import unnamed.AchievementUploadCallback;

/**
 * The lint suppression covers the whole class; enableImmersiveMode and showActionBar still check
 * Build.VERSION at runtime before they set system UI flags. The embedded views are built with this
 * activity as their IPKCallNativeHandler.
 */
@SuppressLint("NewApi")
public class PlayActivity extends BaseActivity implements IPKCallNativeHandler {
    // Flags a cheat when the periodic 5 second tick drifts by more than 2 seconds
    public static class CheatWatchdog extends Handler {
        private static final int WATCH_DOG = 0;

        /**
         * Written on the watchdog's looper thread and read through isCheatDetected from
         * callnative, so volatile keeps the latest value visible across threads.
         */
        private volatile boolean cheatDetected;

        /**
         * Uptime in ms when the pending tick was armed; handleMessage measures each interval from
         * here.
         */
        private long lastTickTime;

        /**
         * Runs on whatever looper it is given. onCreate gives it a HandlerThread of its own, and
         * stopWatch quits that looper.
         */
        CheatWatchdog(Looper looper) {
            super(looper);
        }

        public boolean isCheatDetected() {
            return cheatDetected;
        }

        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
            case WATCH_DOG:
                long current = SystemClock.uptimeMillis();
                long interval = current - lastTickTime;
                long diff = Math.abs(interval - 5000L);
                if (diff > 2000L) {
                    cheatDetected = true;
                    Logger2.logInfo("PlayActivity", "cheat");
                    break;
                }

                // Clearing first keeps at most one tick pending.
                removeMessages(WATCH_DOG);
                sendEmptyMessageDelayed(WATCH_DOG, 5000L);
                // Taken after re-arming, so the next interval counts from this tick and not from
                // when the message was queued.
                lastTickTime = SystemClock.uptimeMillis();
                Logger2.logInfo("PlayActivity", "not cheat");
                break;
            }
        }

        /**
         * Resets the flag and arms the first tick; callers must call this again after a cheat is
         * detected, since handleMessage stops re-arming.
         */
        public void startWatch() {
            cheatDetected = false;
            removeMessages(WATCH_DOG);
            lastTickTime = SystemClock.uptimeMillis();
            sendEmptyMessageDelayed(WATCH_DOG, 5000L);
        }

        /**
         * Quitting the looper ends the watchdog thread. Later sends on this handler are dropped,
         * so a stopped watchdog cannot be restarted.
         */
        public void stopWatch() {
            removeMessages(WATCH_DOG);
            Looper looper = getLooper();
            if (looper != null) {
                looper.quit();
            }
        }
    }

    /**
     * Listens to loading events for the cover image that onCreate displays. It keeps the cover's
     * start position from the launching intent.
     */
    class CoverImageListener implements ImageLoadingListener {
        private int[] coverPosition;

        public CoverImageListener(int[] position) {
            coverPosition = position;
        }

        @Override
        public void onLoadingCancelled(String imageUri, View view) {
        }

        @Override
        public void onLoadingComplete(String imageUri, View view, Bitmap loadedImage) {
            if (coverLayout != null && coverLayout.getVisibility() == View.VISIBLE && coverPosition != null
                    && coverPosition.length > 1) {
            }
        }

        @Override
        public void onLoadingFailed(String imageUri, View view, FailReason failReason) {
        }

        @Override
        public void onLoadingStarted(String imageUri, View view) {
        }
    }

    /**
     * Carries the page's callback id through the share dialog. Each share outcome is posted under
     * code 2006 with a result of -1, 0 or 1, which match emitShareResult's three branches.
     */
    public class ShareResultCallback implements ShareDialog.ShareCallback {
        private String callbackId;

        public ShareResultCallback(String cbid) {
            callbackId = cbid;
        }

        /**
         * Static entry point so code outside this class can trigger the private emitShareResult.
         */
        public static void emitShareResultFor(ShareResultCallback callback, int result) {
            callback.emitShareResult(result);
        }

        /**
         * Maps the result's sign to err_msg: below 0 is failed, 0 is cancelled, above 0 is
         * succeeded. It replies to the page under the stored callback id. Nothing is sent when no
         * web view is attached, for example after onDestroy has swapped in a blank content view.
         */
        private void emitShareResult(int result) {
            IPKWebView webview = findWebView();
            if (webview != null) {
                JSONObject msg = new JSONObject();
                try {
                    if (result < 0) {
                        msg.put("err_msg", "pkshare:failed");
                    } else if (result == 0) {
                        msg.put("err_msg", "pkshare:cancelled");
                    } else {
                        msg.put("err_msg", "pkshare:succeeded");
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
                // Sent even if put threw, in which case the page gets an object without err_msg.
                webview.onHandleMsgResultCallback(callbackId, msg);
            }
        }

        @Override
        public void onShareCancelled(ShareContent content, Object param) {
            // Result 0 selects the "cancelled" branch of emitShareResult.
            new MessageSender(eventDispatcher, 2006).send(this,
                    0, 0);
        }

        @Override
        public void onShareFailed(ShareContent content, Object param) {
            // Result -1 selects the "failed" branch.
            new MessageSender(eventDispatcher, 2006).send(this,
                    -1, 0);
        }

        @Override
        public void onShareSucceeded(ShareContent content, Object param) {
            // Result 1 selects the "succeeded" branch.
            new MessageSender(eventDispatcher, 2006).send(this,
                    1, 0);
        }
    }

    /**
     * Action names the page passes to callnative. Each selects one branch there.
     */
    private static final String SAVE_GAME_STATUS = "saveGameStatus";

    private static final String LOAD_GAME_STATUS = "loadGameStatus";

    private static final String PK_SHARE = "pkShare";

    private static final String START_PK_SHARE = "startPKShare";

    private static final String START_PK_ADD_FAVORITE = "startPKAddFavorite";

    private static final String LOG_TAG = "PlayActivity";

    /**
     * Intent extra keys read in onCreate: the serialized GameInfo, the cover's on-screen start
     * position, the activity id, a URL used when no game is given, and a flag that shows the
     * accelerator toast.
     */
    public static final String EXTRA_GAME_OBJ = "EXTRA_GAME_OBJ";

    public static final String EXTRA_COVER_START_POSITION_ON_SCREEN = "EXTRA_COVER_START_POSITION_ON_SCREEN";

    public static final String EXTRA_GAME_ACTIVITY_ID = "EXTRA_GAME_ACTIVITY_ID";

    public static final String EXTRA_OPEN_URL = "EXTRA_OPEN_URL";

    public static final String EXTRA_SHOW_ACCELERATOR_TOAST = "EXTRA_SHOW_ACCELERATOR_TOAST";

    /**
     * Set once a score above the uploaded one is submitted. The back-key and home exits then
     * return RESULT_OK.
     */
    private boolean hasNewScore;

    /**
     * Fixed in onCreate. Changing the browser setting later only takes effect in a new
     * PlayActivity.
     */
    private boolean useXWalk = true;

    /**
     * Wall-clock ms when the current session started. onResume resets it and onPause logs the time
     * elapsed since.
     */
    private long sessionStart;

    /**
     * While 0, onPause and onResume log no session stats. When it is -1, the resume stat carries
     * "c" = 1. It is changed only through setScreenState.
     */
    private int screenState;

    private GameInfo game = null;

    private String openUrl = null;

    /**
     * Zero means no download is tracked. Otherwise onDestroy resumes the download on Wi-Fi and
     * cancels it on any other network or none.
     */
    private int downloadId = 0;

    /**
     * Read from the game manager in onCreate and flipped by toggleFavorite. It picks the favourite
     * item's title and icon in onPrepareOptionsMenu.
     */
    private boolean isFavorite = false;

    private LinearLayout coverLayout = null;

    private ProgressBar progressBar = null;

    private View pkButton = null;

    /**
     * Touch start coordinates and offsets, read and written only through the static accessors
     * below.
     */
    private float startX = 0;

    private float startY = 0;

    private int offsetX = 0;

    private int offsetY = 0;

    /**
     * Time of the last back press that showed the exit toast. A second press within 2000 ms exits.
     */
    private long lastBackPressTime = 0;

    /**
     * Counters bumped only through countDownloadRetry and countBrokenPackage.
     */
    private byte downloadRetries = 0;

    private byte brokenPackages = 0;

    /**
     * Started on the page's "start" status and checked on "end" for flag-one games.
     */
    private DriftChecker speedChecker = new DriftChecker();

    /**
     * Best record so far. It is seeded from the manager in onCreate, replaced only by a higher
     * achievementData, and returned by loadGameStatus.
     */
    private AchievementRecord lastResult;

    private String activityId;

    /**
     * Receives this activity's numbered messages sent through MessageSender. Codes used here:
     * 2001/2002 on create, 2006 share result, 2007 on start/resume, 2008 on end/pause, 2009 button
     * position, 2013 share content, 2014/2015 page share and favourite, 2016 cheat.
     */
    private CoreEventListener eventDispatcher = new PlayEventHandler(this);

    private DownloadListener jsCallListener = new PlayCallback(this);

    /**
     * Shared by the web view and the PK button. Both are unhooked in onDestroy.
     */
    private android.view.View.OnTouchListener touchListener = new PlayTouchListener(
            this);

    /**
     * Created only for games with flag one, so every use is guarded by game.hasFlagOne().
     */
    private CheatWatchdog cheatWatchdog;

    /**
     * Registered with the browser core manager in onCreate and removed in onDestroy.
     */
    private DispatchListener statusListener = new PlayActivityNotifyListener(this);

    /**
     * Swaps the placeholder for the real web view and gives the new view the placeholder's id,
     * which is how findWebView locates it later. Index 0 draws it beneath the cover and the PK
     * button, because FrameLayout draws later children on top.
     */
    private void attachWebView(View webview) {
        FrameLayout fm = (FrameLayout) findViewById(R.id.page_play_root_frame);
        View prev = fm.findViewById(R.id.page_play_webview_place_holder);
        if (prev != null) {
            fm.removeView(prev);
        }
        LayoutParams lp = new LayoutParams(LayoutParams.MATCH_PARENT,
                LayoutParams.MATCH_PARENT);
        webview.setId(R.id.page_play_webview_place_holder);
        fm.addView(webview, 0, lp);
    }

    /**
     * Set to null whenever it is dismissed, so each opening rebuilds the menu with the current
     * browser-core text.
     */
    private PopupWindow popupMenu;

    private void onFrameSizeChanged(int width, int height, boolean keyboardShown) {
    }

    /**
     * Uses only the game and desc for the share content. The page's callback id rides in summary
     * so the share result can be routed back. Nothing is posted without a game.
     */
    private void shareGame(String title, String desc, String link, String photo,
            String cbid) {
        if (game != null) {
            ShareContent content = new ShareDialog.ShareContent(game, desc);
            content.summary = cbid;
            new MessageSender(eventDispatcher, 2013).send(
                    content);
        }
    }

    /**
     * With an installed game whose package fails verification, it shows a toast and finishes
     * without uploading. Otherwise, including when game is null, the upload is scheduled to run
     * after 20000 ms.
     */
    private void submitScore(final String gameId, final AchievementRecord record) {
        showProgress(getString(R.string.uploading_highest_score), false);
        if (game != null && !GameManager.verifyGameFile(game)) {
            ToastUtils.createToast(this,
                    R.string.game_package_broken,
                    Toast.LENGTH_SHORT).show();
            finish();
        } else {
            new AchievementUploadRequest(new AchievementUploadCallback(this, record,
                    gameId), activityId, record).scheduleAfter(20000L);
        }
    }

    /**
     * Returns null when the placeholder slot does not hold an IPKWebView, for example after
     * onDestroy sets a blank content view.
     */
    private IPKWebView findWebView() {
        IPKWebView webview = null;
        View webviewLayout = this
                .findViewById(R.id.page_play_webview_place_holder);
        if (webviewLayout != null && webviewLayout instanceof IPKWebView) {
            webview = (IPKWebView) webviewLayout;
        }
        return webview;
    }

    /**
     * Builds the page's "menu:share" event. Without a game it falls back to the app name, an empty
     * image URL and the website string. The avatar's "__" becomes "0", so an avatar "a__b.png"
     * yields photo domain + "a0b.png".
     */
    private void emitShareMenu() {
        IPKWebView webview = this.findWebView();
        if (webview != null) {
            JSONObject msg = new JSONObject();
            try {
                msg.put("title",
                        game == null ? getString(R.string.app_name)
                                : game.getName());
                msg.put("desc", getString(R.string.pk_slogan));
                msg.put("imgUrl",
                        game == null ? ""
                                : (ServerConfig.getPhotoDomain()
                                        + game.getAvatar().replace("__", "0")));
                msg.put("link",
                        game == null ? getString(R.string.website)
                                : (ServerConfig.getGamePlayDomain() + game
                                        .getPlayLink()));
            } catch (JSONException e) {
                e.printStackTrace();
            }
            webview.emitEventOnJS("menu:share", msg);
        }
    }

    /**
     * Does nothing unless a game is present and lacks flag four, which is the same condition that
     * shows the menu item. Adding logs stat 29 and shows a toast; removing logs stat 30 silently.
     * invalidateOptionsMenu makes onPrepareOptionsMenu redraw the item's title and icon.
     */
    private void toggleFavorite(boolean dispatch) {
        if (game != null && game.lacksFlagFour()) {
            GameManager manager = PKApp.getCurrent().getMainModule();
            if (isFavorite) {
                manager.unfavourGame(game.getGameId());
                StatLogs.logNonLogin(new StatRecord(30)
                        .putString("g", game.getGameId()));
            } else {
                manager.favourGame(game.getGameId());
                ToastUtils.createToast(this,
                        R.string.succeeded_to_add_fav,
                        Toast.LENGTH_SHORT).show();
                StatLogs.logNonLogin(new StatRecord(29)
                        .putString("g", game.getGameId()));
            }
            isFavorite = !isFavorite;
            invalidateOptionsMenu();
        }
    }

    /**
     * Cannot be dismissed by tapping outside. Its only button goes through PlayStopClickListener.
     */
    private void showCheatWarning() {
        new Builder(this)
                .setTitle(R.string.cheat_title)
                .setSubTitle(R.string.cheat_desc)
                .setLeftText(R.string.got_it)
                .setLeftStyle(ConfirmDialog2.ButtonStyle.RED)
                .setLeftListener(new PlayStopClickListener(this))
                .setCanceledOnTouchOutside(false).create().show();
    }

    /**
     * Acts only when the bar is hidden. It also hides the PK button, cancels any pending 2007
     * message, and clears the system UI flags to leave immersive mode.
     */
    private void showActionBar() {
        ActionBar bar = this.getActionBar();
        boolean barVisible = bar.isShowing();
        if (barVisible == false) {
            bar.show();
            pkButton.setVisibility(View.GONE);
            MessageSender.cancel(eventDispatcher, 2007);
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN) {
                View v = findViewById(R.id.page_play_root_frame);
                if (v != null) {
                    v.setSystemUiVisibility(0);
                }
            }
        }
    }

    /**
     * Hides the status and navigation bars while laying content out behind them. Sticky immersion
     * is added only from KitKat; below Jelly Bean nothing changes.
     */
    private void enableImmersiveMode() {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN) {
            View v = findViewById(R.id.page_play_root_frame);
            if (v != null) {
                int flags = View.SYSTEM_UI_FLAG_LAYOUT_STABLE
                        | View.SYSTEM_UI_FLAG_LAYOUT_HIDE_NAVIGATION
                        | View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN
                        | View.SYSTEM_UI_FLAG_HIDE_NAVIGATION
                        | View.SYSTEM_UI_FLAG_FULLSCREEN;
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
                    flags |= View.SYSTEM_UI_FLAG_IMMERSIVE_STICKY;
                }
                v.setSystemUiVisibility(flags);
            }
        }
    }

    /**
     * Built lazily on first use. The item text is chosen from four states. With the core library
     * present it shows close or open according to whether the core is enabled. Without it, it
     * shows downloading or download according to the download state.
     */
    private void togglePopupMenu() {
        if (popupMenu == null) {
            popupMenu = new PopupWindow(this);
            popupMenu.setTouchInterceptor(new DismissTouchListener(this));

            FrameLayout layout = new FrameLayout(this);
            layout.setLayoutParams(new FrameLayout.LayoutParams(
                    LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT));
            getLayoutInflater().inflate(R.layout.menu_play_acc,
                    layout, true);
            layout.getChildAt(0).setVisibility(View.VISIBLE);
            popupMenu.setContentView(layout);

            TextView textView = (TextView) layout
                    .findViewById(R.id.menu_item);
            textView.setOnClickListener(new ReloadClickListener(this));

            textView.setText(PKApp
                    .getCurrent()
                    .getBrowserCoreManager()
                    .hasCoreLibrary() ? (PKApp
                    .getCurrent().getBrowserCoreManager().isCoreEnabled() ? getText(
                    R.string.close_brower_setting).toString() : getText(
                    R.string.open_brower_setting).toString()) : (PKApp
                    .getCurrent().getBrowserCoreManager().isDownloading() ? getText(
                    R.string.downloading).toString() : getText(
                    R.string.download_browser).toString()));
            // The sizes are ignored under UNSPECIFIED, so the layout measures to its natural size,
            // which then sets the window's width and height.
            layout.measure(
                    MeasureSpec.makeMeasureSpec(LayoutParams.WRAP_CONTENT,
                            MeasureSpec.UNSPECIFIED),
                    MeasureSpec.makeMeasureSpec(LayoutParams.WRAP_CONTENT,
                            MeasureSpec.UNSPECIFIED));

            // A non-null background lets outside touches dismiss the popup together with
            // setOutsideTouchable.
            popupMenu.setBackgroundDrawable(new BitmapDrawable());
            popupMenu.setWidth(layout.getMeasuredWidth());
            popupMenu.setHeight(layout.getMeasuredHeight());
            popupMenu.setTouchable(true);
            popupMenu.setFocusable(true);
            popupMenu.setOutsideTouchable(true);
            popupMenu.setInputMethodMode(PopupWindow.INPUT_METHOD_NOT_NEEDED);
            popupMenu.update();
        }

        if (popupMenu.isShowing()) {
            popupMenu.dismiss();
            popupMenu = null;
        } else {
            // An x offset of minus the popup's width puts its right edge at the anchor's left
            // edge. The y offset drops it by the action bar height.
            popupMenu.showAsDropDown(this
                    .findViewById(R.id.page_play_menu_anchor),
                    -popupMenu.getWidth(), this.getActionBar().getHeight());
        }
    }

    private void dismissPopupMenu() {
        if (popupMenu != null && popupMenu.isShowing()) {
            popupMenu.dismiss();
            popupMenu = null;
        }
    }

    /**
     * Without the core library it starts a download unless one is running, and shows no dialog.
     * With the library it flips the enabled flag and offers to exit, because useXWalk is only read
     * in onCreate.
     */
    private void refreshBrowserSettingDialog() {
        dismissPopupMenu();
        if (!PKApp.getCurrent().getBrowserCoreManager().hasCoreLibrary()) {
            if (PKApp.getCurrent().getBrowserCoreManager().isDownloading() == false) {
                PKApp.getCurrent().getBrowserCoreManager().startDownload();
            }
        } else {
            if (PKApp.getCurrent().getBrowserCoreManager().isCoreEnabled()) {
                PKApp.getCurrent().getBrowserCoreManager().markCoreDisabled();
            } else {
                PKApp.getCurrent().getBrowserCoreManager().markCoreEnabled();
            }
            new Builder(this)
                    .setTitle(R.string.brower_setting_changed)
                    .setLeftStyle(ConfirmDialog2.ButtonStyle.GREY)
                    .setRightStyle(ConfirmDialog2.ButtonStyle.GREEN)
                    .setLeftText(R.string.cancel)
                    .setRightText(R.string.exit_game)
                    .setRightListener(new RestartClickListener(this)).create()
                    .show();
        }
    }

    /**
     * Saves play history for games without flag two. The accelerator prompt appears only with no
     * download running, no core library, game flag eight, and the "k_s_d_n" preference still true
     * (the default).
     */
    private void checkAcceleratorPrompt() {
        if (game == null) {
            return;
        }
        if (game.lacksFlagTwo()) {
            CoreApp.getInstance().getMainModule()
                    .saveHistory(game.getGameId());
        }
        final BrowserCoreManager browserCoreManager = PKApp.getCurrent().getBrowserCoreManager();
        if (!browserCoreManager.isDownloading()
                && !browserCoreManager.hasCoreLibrary() && game.hasFlagEight()
                && SharedPrefs.getBoolean(this, LOG_TAG, "k_s_d_n", true)) {
            new Builder(this)
                    .setTitle(
                            R.string.dowload_accelerator_for_activity)
                    .setLeftText(R.string.next_time)
                    .setRightText(R.string.get_accelerator)
                    .setLeftStyle(ConfirmDialog2.ButtonStyle.GREY)
                    .setRightStyle(ConfirmDialog2.ButtonStyle.GREEN)
                    .setCheckBoxText(
                            R.string.never_shown_again)
                    .setCheckedChangeListener(
                            new PlayScreenCheckedListener(this))
                    .setRightListener(
                            new AcceleratorClickListener(this,
                                    browserCoreManager)).create().show();
        }
    }

    @Override
    public JSONObject callnative(String action, JSONObject params, String cid) {
        JSONObject result = null;
        if ("log".equals(action)) {
            Log.w(LOG_TAG, "===== Log From JS =====" + params.optString("msg"));
        } else if (PK_SHARE.equals(action)) {
            String desc = params.optString("desc", null);
            String link = params.optString("link", null);
            shareGame(params.optString("title", null), desc, link,
                    params.optString("imgUrl", null), cid);
        } else if (START_PK_SHARE.equals(action)) {
            new MessageSender(eventDispatcher, 2014)
                    .send(null);
        } else if (START_PK_ADD_FAVORITE.equals(action)) {
            new MessageSender(eventDispatcher, 2015)
                    .send(null, 1, 0);
        } else if (SAVE_GAME_STATUS.equals(action)) {
            // Recognised statuses are start, end, pause and resume; any other status, or missing
            // params, does nothing.
            if (params != null) {
                String status = params.optString("status");
                if (TextUtils.equals(status, "start")) {
                    // Starts drift measurement, then re-posts 2007 immediately after cancelling
                    // any pending one, so only one is ever queued.
                    speedChecker.start();
                    MessageSender.cancel(eventDispatcher, 2007);
                    new MessageSender(eventDispatcher,
                            2007).sendDelayed(null, 0L);
                } else if (TextUtils.equals(status, "end")) {
                    if (game != null) {
                        String result_int = params.optString("result_int");
                        // An empty result skips all scoring, but 2008 is still posted below.
                        if (!TextUtils.isEmpty(result_int)) {
                            AchievementRecord record = new AchievementRecord();
                            record.gameId = game.getGameId();
                            record.setAchievementData(CoreUtil
                                    .parseDoubleSafe(result_int));
                            record.setAchievementDisplay(params
                                    .optString("result_desc"));
                            record.timestamp = "" + System.currentTimeMillis();
                            // Keeps only improvements. With a best of 120, a new 95 is kept
                            // neither here nor in the manager, while a new 150 replaces it and is
                            // stored.
                            if (lastResult == null
                                    || lastResult.achievementData < record.achievementData) {
                                lastResult = record;
                                CoreApp.getInstance().getMainModule()
                                        .updateGameScore(game.getGameId(), record);
                            }
                            if (game.hasFlagOne()) {
                                // A cheat is either a drift from speedChecker or a late watchdog
                                // tick. The stat's "t" is "pausemod" when the watchdog fired and
                                // "speedmod" otherwise.
                                boolean cheat = speedChecker.checkDrift()
                                        || cheatWatchdog.isCheatDetected();
                                if (cheat) {
                                    new MessageSender(eventDispatcher,
                                            2016)
                                            .send(null);
                                    StatLogs.logNonLogin(new StatRecord(
                                            56)
                                            .putString("g",
                                                    game.getGameId())
                                            .putString("t",
                                                    cheatWatchdog
                                                            .isCheatDetected() ? "pausemod"
                                                            : "speedmod")
                                            .putString("e", speedChecker.lastDrift));
                                    // Returning here skips both the upload and the 2008 message
                                    // that an honest end would post.
                                    return result;
                                }

                                int uploadedScore = AchievementUploadRequest
                                        .getUploadedScore(activityId,
                                                game.getGameId());
                                // Uploads only above the already uploaded score, truncating to
                                // int. With 200 uploaded, 180 just resumes pending uploads, and
                                // 250.7 submits 250.
                                if (record.achievementData > uploadedScore) {
                                    AchievementUploadRequest.submitScore(activityId,
                                            game.getGameId(),
                                            (int) record.achievementData);
                                    submitScore(game.getGameId(), record);
                                    hasNewScore = true;
                                } else {
                                    AchievementUploadRequest.resumePendingUploads();
                                }
                            }
                        }
                    }
                    new MessageSender(eventDispatcher, 2008)
                            .send(null);
                } else if (TextUtils.equals(status, "pause")) {
                    new MessageSender(eventDispatcher, 2008)
                            .send(null);
                } else if (TextUtils.equals(status, "resume")) {
                    MessageSender.cancel(eventDispatcher, 2007);
                    new MessageSender(eventDispatcher,
                            2007).sendDelayed(null, 0L);
                }
            }
        } else if (LOAD_GAME_STATUS.equals(action)) {
            // Returns the best record as JSON, or null when none exists yet.
            result = lastResult != null ? lastResult.toJson() : null;
        } else {
            Log.e(LOG_TAG, "unknown function: ");
        }
        return result;
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Forwards activity results to the web view, which may have started the activity.
        IPKWebView webview = findWebView();
        if (webview != null) {
            webview.onActivityResult(requestCode,
                    resultCode, data);
        }
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        // Re-posts the button's current position 500 ms later so it can be placed again for the
        // new configuration.
        if (pkButton != null) {
            new MessageSender(eventDispatcher, 2009)
                    .sendDelayed(null, pkButton.getLeft(), pkButton.getTop(), 500L);
        }
    }

    @SuppressLint("SetJavaScriptEnabled")
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // Order matters: the window feature and flags must be set before setContentView, and the
        // engine choice must be made before the web view is built.
        super.onCreate(savedInstanceState);
        requestWindowFeature(Window.FEATURE_ACTION_BAR_OVERLAY);
        useXWalk = PKApp.getCurrent().getBrowserCoreManager().isCoreEnabled()
                && PKApp.getCurrent().getBrowserCoreManager().hasCoreLibrary();
        if (useXWalk) {
            // Hardware acceleration is forced only for the XWalk engine; both engines run full
            // screen.
            getWindow().setFlags(
                    WindowManager.LayoutParams.FLAG_HARDWARE_ACCELERATED
                            | WindowManager.LayoutParams.FLAG_FULLSCREEN,
                    WindowManager.LayoutParams.FLAG_HARDWARE_ACCELERATED
                            | WindowManager.LayoutParams.FLAG_FULLSCREEN);
        } else {
            getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
                    WindowManager.LayoutParams.FLAG_FULLSCREEN);
        }
        sessionStart = System.currentTimeMillis();
        Intent intent = getIntent();
        game = (GameInfo) intent.getSerializableExtra(EXTRA_GAME_OBJ);
        activityId = intent.getStringExtra(EXTRA_GAME_ACTIVITY_ID);
        Logger2.logInfo(LOG_TAG, "mActivityId = " + activityId);
        // Empty or missing ids fall back to "1000001", so upload calls always receive an id.
        if (TextUtils.isEmpty(activityId)) {
            activityId = "1000001";
        }
        openUrl = intent.getStringExtra(EXTRA_OPEN_URL);
        // With neither a game nor a URL there is nothing to load. Returning skips all view setup,
        // so later lifecycle code meets null views.
        if (game == null && (openUrl == null || openUrl.length() == 0)) {
            finish();
            Log.e(LOG_TAG, "invalid game object");
            return;
        }
        if (game != null) {
            CoreApp.getInstance().getMainModule().onGameDownloaded(game);
        }
        setVolumeControlStream(AudioManager.STREAM_MUSIC);
        setContentView(R.layout.page_play);
        PKApp.getCurrent().getBrowserCoreManager()
                .addListener(83886081, statusListener);
        if (useXWalk) {
            PKXwalkView webview = new PKXwalkView(this, this, this);
            // Remote debugging is turned off for whichever engine is used.
            XWalkPreferences.setValue(XWalkPreferences.REMOTE_DEBUGGING, false);
            webview.onCreate(this);
            attachWebView(webview);
            webview.setOnTouchListener(touchListener);
        } else {
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
                WebView.setWebContentsDebuggingEnabled(false);
            }
            PKWebview webview = new PKWebview(this, this);
            webview.onCreate(this);
            attachWebView(webview);
            webview.setOnTouchListener(touchListener);
        }

        coverLayout = (LinearLayout) findViewById(R.id.page_play_cover_layout);
        if (game != null) {
            int[] coverPosition = intent
                    .getIntArrayExtra(EXTRA_COVER_START_POSITION_ON_SCREEN);
            if (coverPosition != null) {
                CoverImageListener displaying = new CoverImageListener(
                        coverPosition);
                ImageDisplayHelper
                        .displayImage(
                                (ImageView) findViewById(R.id.page_play_cover),
                                game.getAvatar(),
                                R.drawable.pic_default,
                                displaying);
            }
        }

        progressBar = (ProgressBar) findViewById(R.id.page_play_progress);
        pkButton = findViewById(R.id.page_play_pkbutton);
        pkButton.setOnTouchListener(touchListener);
        enableImmersiveMode();
        LayoutParams lp = (LayoutParams) pkButton.getLayoutParams();
        lp.gravity = Gravity.TOP
                | Gravity.CENTER_HORIZONTAL;
        // Code 2002 starts URL-only mode and 2001 starts a game launch.
        if (game == null) {
            new MessageSender(eventDispatcher, 2002)
                    .send(null);
        } else {
            new MessageSender(eventDispatcher,
                    2001).send(null);
        }
        this.getActionBar().hide();
        pkButton.setVisibility(View.GONE);
        if (game != null) {
            GameManager manager = PKApp.getCurrent().getMainModule();
            isFavorite = manager.isFavourite(game.getGameId());
            // Orientation 2 locks landscape, 1 locks portrait, and any other value follows the
            // sensor.
            if (game.getOrientation() == 2) {
                setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);
            } else if (game.getOrientation() == 1) {
                setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
            } else {
                setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_SENSOR);
            }
            getActionBar().setTitle(game.getName());
            lastResult = manager.getHighestScore(game.getGameId());
            if (game.hasFlagOne()) {
                // The watchdog gets a thread of its own. onDestroy quits it under the same
                // hasFlagOne condition.
                HandlerThread ht = new HandlerThread("a");
                ht.start();
                cheatWatchdog = new CheatWatchdog(ht.getLooper());
                cheatWatchdog.startWatch();
            }
        }
        // The toast reports the core's current enabled flag, not the engine this activity chose.
        if (getIntent().getBooleanExtra(EXTRA_SHOW_ACCELERATOR_TOAST, false)) {
            ToastUtils
                    .showToast(
                            this,
                            getText(PKApp.getCurrent().getBrowserCoreManager().isCoreEnabled() ? R.string.accelerator_opened
                                    : R.string.accelerator_closed));
        }
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.page_play, menu);
        return true;
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        if (game != null && game.hasFlagOne()) {
            cheatWatchdog.stopWatch();
        }
        PKApp.getCurrent().getBrowserCoreManager().removeListener(statusListener);
        MessageSender.cancel(eventDispatcher, 2001);
        IPKWebView webview = findWebView();
        if (webview != null) {
            setContentView(new View(this));
            webview.setOnTouchListener(null);
            webview.onDestroy();
        }
        if (this.downloadId != 0) {
            ConnectivityManager cm = (ConnectivityManager) PKApp.getCurrent()
                    .getSystemService(Context.CONNECTIVITY_SERVICE);
            NetworkInfo ni = cm.getActiveNetworkInfo();
            if (ni != null && ni.getType() == ConnectivityManager.TYPE_WIFI) {
                PKApp.getCurrent().getMainModule()
                        .resumeDownload(downloadId);
            } else {
                PKApp.getCurrent().getMainModule()
                        .cancelDownload(downloadId);
                downloadId = 0;
            }
        }
        progressBar = null;
        coverLayout = null;
        if (pkButton != null) {
            pkButton.setOnTouchListener(null);
            pkButton = null;
        }
        // Pending score uploads are resumed on every exit.
        AchievementUploadRequest.resumePendingUploads();
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        boolean processed = false;
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            long currentTime = System.currentTimeMillis();
            if (currentTime - lastBackPressTime < 2000) {
                if (hasNewScore) {
                    setResult(RESULT_OK);
                }
                this.finish();
            } else {
                lastBackPressTime = currentTime;
                ToastUtils
                        .createToast(
                                this,
                                R.string.press_back_again_to_exit,
                                Toast.LENGTH_SHORT).show();
            }
            processed = true;
        } else {
            processed = super.onKeyDown(keyCode, event);
        }
        return processed;
    }

    @Override
    protected void onNewIntent(Intent intent) {
        // Only the web view sees new intents; game, activityId and openUrl keep the values read in
        // onCreate.
        IPKWebView webview = this.findWebView();
        if (webview != null) {
            webview.onNewIntent(intent);
        }
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        boolean processed;
        int id = item.getItemId();
        if (id == android.R.id.home) {
            if (hasNewScore) {
                setResult(RESULT_OK);
            }
            finish();
            processed = true;
        } else if (id == R.id.page_play_fav) {
            toggleFavorite(false);
            processed = true;
        } else if (id == R.id.page_play_share) {
            emitShareMenu();
            processed = true;
        } else if (id == R.id.page_play_acc) {
            togglePopupMenu();
            processed = true;
        } else {
            processed = super.onOptionsItemSelected(item);
        }
        return processed;
    }

    @Override
    protected void onPause() {
        super.onPause();
        // Logs stat 28 with the session length, the time since sessionStart, unless screenState is
        // 0 or there is no game.
        if (screenState != 0 && game != null) {
            StatLogs.logNonLogin(new StatRecord(28)
                    .putString("g", game.getGameId())
                    .putLong("s", System.currentTimeMillis() - sessionStart));
        }
        IPKWebView webview = findWebView();
        if (webview != null) {
            webview.onPause();
        }
    }

    @Override
    public boolean onPrepareOptionsMenu(Menu menu) {
        // While the cover is visible, favourite and share stay hidden. The accelerator item hides
        // once the core library exists, whatever the cover state.
        if (coverLayout != null
                && coverLayout.getVisibility() == View.VISIBLE) {
            menu.findItem(R.id.page_play_fav).setVisible(false);
            menu.findItem(R.id.page_play_share).setVisible(false);
        } else if (game != null) {
            menu.findItem(R.id.page_play_share).setVisible(true);
            menu.findItem(R.id.page_play_fav).setTitle(
                    isFavorite ? R.string.remove_from_fav
                            : R.string.add_to_fav).setIcon(
                    isFavorite ? R.drawable.topbar_icon_marked_selector
                            : R.drawable.topbar_icon_mark_selector)
                    .setVisible(game.lacksFlagFour());
        }
        if (PKApp.getCurrent().getBrowserCoreManager().hasCoreLibrary()) {
            menu.findItem(R.id.page_play_acc).setVisible(false);
        }
        return true;
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Starts a new session and logs stat 25. On every resume the package of an installed game
        // is verified again, and a broken one ends play.
        if (screenState != 0 && game != null) {
            sessionStart = System.currentTimeMillis();
            StatLogs.logNonLogin(new StatRecord(25)
                    .putString("g", game.getGameId())
                    .putInt("c", screenState == -1 ? 1 : 0)
                    .putInt("s", 0));
        }
        IPKWebView webview = findWebView();
        if (webview != null) {
            webview.onResume();
            if (game != null && GameManager.isGameInstalled(game)
                    && !GameManager.verifyGameFile(game)) {
                ToastUtils.createToast(this, R.string.game_package_broken,
                        Toast.LENGTH_SHORT).show();
                finish();
            }
        }
    }

    @Override
    protected void onStart() {
        super.onStart();
        // Restores the PK button position saved in onStop, falling back to its current left and
        // top. The move is posted as 2009 after 500 ms.
        int pkButtonX = SharedPrefs.getInt(this, "PKBUTTON_POS_X",
                pkButton.getLeft());
        int pkButtonY = SharedPrefs.getInt(this, "PKBUTTON_POS_Y",
                pkButton.getTop());
        new MessageSender(eventDispatcher, 2009)
                .sendDelayed(null, pkButtonX, pkButtonY, 500L);
    }

    @Override
    protected void onStop() {
        super.onStop();
        // Saves the button position for the next onStart.
        SharedPrefs.put(this, "PKBUTTON_POS_X", pkButton.getLeft());
        SharedPrefs.put(this, "PKBUTTON_POS_Y", pkButton.getTop());
    }

    @Override
    public String wrapMesForEmitingEventOnJS(String eventId, JSONObject params) {
        JSONStringer stringer = new JSONStringer();
        try {
            stringer.object().key("__msg_type").value("event")
                    .key("__event_id").value(eventId).key("__params")
                    .value(params).endObject();
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return stringer.toString();
    }

    @Override
    public String wrapMsgForResultCallback(String msgId, JSONObject msg) {
        JSONStringer stringer = new JSONStringer();
        try {
            stringer.object();
            stringer.key("__msg_type").value("callback");
            stringer.key("__callback_id").value(msgId);
            stringer.key("__params").value(msg == null ? "" : msg);
            stringer.endObject();
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return stringer.toString();
    }

    /**
     * Static accessors and forwarders for the separately defined listeners and handlers. Each
     * reads, writes, counts or forwards exactly one private member.
     */
    public static GameInfo getGame(PlayActivity a) { return a.game; }
    public static String getActivityId(PlayActivity a) { return a.activityId; }
    public static String getOpenUrl(PlayActivity a) { return a.openUrl; }
    public static LinearLayout getCoverLayout(PlayActivity a) { return a.coverLayout; }
    public static ProgressBar getProgressBar(PlayActivity a) { return a.progressBar; }
    public static View getPkButton(PlayActivity a) { return a.pkButton; }
    public static PopupWindow getPopupMenu(PlayActivity a) { return a.popupMenu; }
    public static CoreEventListener getEventDispatcher(PlayActivity a) { return a.eventDispatcher; }
    public static DownloadListener getBridgeListener(PlayActivity a) { return a.jsCallListener; }
    public static IPKWebView getWebView(PlayActivity a) { return a.findWebView(); }
    public static DriftChecker getSpeedChecker(PlayActivity a) { return a.speedChecker; }
    public static CheatWatchdog getCheatWatchdog(PlayActivity a) { return a.cheatWatchdog; }
    public static int getDownloadId(PlayActivity a) { return a.downloadId; }
    public static void setDownloadId(PlayActivity a, int id) { a.downloadId = id; }
    public static int getScreenState(PlayActivity a) { return a.screenState; }
    public static void setScreenState(PlayActivity a, int state) { a.screenState = state; }
    public static long getSessionStart(PlayActivity a) { return a.sessionStart; }
    public static void setSessionStart(PlayActivity a, long time) { a.sessionStart = time; }
    public static byte getDownloadRetries(PlayActivity a) { return a.downloadRetries; }
    public static void setDownloadRetries(PlayActivity a, byte retries) { a.downloadRetries = retries; }
    public static void countDownloadRetry(PlayActivity a) { a.downloadRetries++; }
    public static byte getBrokenPackages(PlayActivity a) { return a.brokenPackages; }
    public static void countBrokenPackage(PlayActivity a) { a.brokenPackages++; }
    public static int getOffsetX(PlayActivity a) { return a.offsetX; }
    public static void setOffsetX(PlayActivity a, int x) { a.offsetX = x; }
    public static int getOffsetY(PlayActivity a) { return a.offsetY; }
    public static void setOffsetY(PlayActivity a, int y) { a.offsetY = y; }
    public static float getStartX(PlayActivity a) { return a.startX; }
    public static void setStartX(PlayActivity a, float x) { a.startX = x; }
    public static float getStartY(PlayActivity a) { return a.startY; }
    public static void setStartY(PlayActivity a, float y) { a.startY = y; }
    public static void notifyFrameSizeChanged(PlayActivity a, int width, int height, boolean keyboardShown) { a.onFrameSizeChanged(width, height, keyboardShown); }
    public static void refreshBrowserSetting(PlayActivity a) { a.refreshBrowserSettingDialog(); }
    public static void runAcceleratorPrompt(PlayActivity a) { a.checkAcceleratorPrompt(); }
    public static void showActionBarOf(PlayActivity a) { a.showActionBar(); }
    public static void enableImmersiveModeOf(PlayActivity a) { a.enableImmersiveMode(); }
    public static void emitShareMenuOf(PlayActivity a) { a.emitShareMenu(); }
    public static void showCheatWarningOf(PlayActivity a) { a.showCheatWarning(); }
    public static void submitScoreOf(PlayActivity a, String gameId, AchievementRecord record) { a.submitScore(gameId, record); }
    public static void toggleFavoriteFor(PlayActivity a, boolean dispatch) { a.toggleFavorite(dispatch); }
}
