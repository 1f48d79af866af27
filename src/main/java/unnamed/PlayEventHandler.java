/*
 * Runs PlayActivity's game session from message codes 2001 to 2016, reading and writing the
 * activity's state through PlayActivity's static accessors. 2001 starts loading the game package,
 * 2003 reports progress, 2004 delivers the start page, and 2005 reports a failure. A failure
 * either ends the activity or sends 2001 again after two seconds. 2010 and 2011 switch the web
 * view's layer type and restart through 2001, or through 2002 to open a plain URL when there is no
 * game. The remaining codes handle update checks, sharing, favourites, the action bar and the PK
 * button.
 */
package unnamed;

import android.app.ActionBar;
import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.view.View;
import android.widget.Toast;

import java.io.File;

import fentario.h5.PKApp;
import fentario.h5.ui.PlayActivity;
import fentario.h5.ui.widget.IPKWebView;

public class PlayEventHandler implements CoreEventListener {

    final PlayActivity activity;

    public PlayEventHandler(PlayActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onEvent(int msg, int arg1, int arg2, Object data) {
        // Codes not listed below fall through and do nothing.
        switch (msg) {
            case 2001: {
                // Without a game there is nothing to load; the session start set here is the
                // baseline for the t field and for later durations.
                if (PlayActivity.getGame(activity) != null) {
                    PlayActivity.setSessionStart(activity, System.currentTimeMillis());
                    PlayActivity.setDownloadId(activity, PKApp.getCurrent().getMainModule().loadGame(PlayActivity.getGame(activity), PlayActivity.getBridgeListener(activity), BaseDownloadTask.TaskType.PLAY, true));
                    // c is 1 when loadGame returned -1 as the id, and 0 otherwise.
                    StatLogs.logNonLogin(
                            new StatRecord(25)
                                    .putString("g", PlayActivity.getGame(activity).getGameId())
                                    .putInt("c", PlayActivity.getDownloadId(activity) == -1 ? 1 : 0)
                                    .putLong("t", PlayActivity.getSessionStart(activity))
                    );
                }
                break;
            }
            case 2002: {
                // Used when there is no game: it loads the open URL, then hides the cover if the
                // cover exists and is still shown.
                IPKWebView webView = PlayActivity.getWebView(activity);
                if (null != webView) {
                    webView.loadUrl(PlayActivity.getOpenUrl(activity));
                }
                if ((null == PlayActivity.getCoverLayout(activity)) || (PlayActivity.getCoverLayout(activity).getVisibility() == View.GONE)) {
                    return;
                }
                PlayActivity.getCoverLayout(activity).setVisibility(View.GONE);
                return;
            }
            case 2003: {
                if (PlayActivity.getProgressBar(activity) != null) {
                    // arg1 is the progress out of arg2; for example, 300 of 1200 fills a quarter
                    // of the bar.
                    PlayActivity.getProgressBar(activity).setMax(arg2);
                    PlayActivity.getProgressBar(activity).setProgress(arg1);
                    if (PlayActivity.getCoverLayout(activity).getVisibility() != View.VISIBLE) {
                        PlayActivity.getCoverLayout(activity).setVisibility(View.VISIBLE);
                    }
                    // Progress resets the retry counter, so only failures in a row, with no
                    // progress between them, can reach the limit checked in 2005.
                    PlayActivity.setDownloadRetries(activity, (byte) 0);
                }
                break;
            }
            case 2004: {
                // The download id moves into screen state before being cleared; the stats read a
                // screen state of -1 as c=1, matching the c flag logged in 2001.
                PlayActivity.setScreenState(activity, PlayActivity.getDownloadId(activity));
                PlayActivity.setDownloadId(activity, 0);
                IPKWebView webView = PlayActivity.getWebView(activity);
                // Without a cover or a web view the handler stops here, after the id has already
                // been cleared.
                if ((null == PlayActivity.getCoverLayout(activity)) || (null == webView)) {
                    return;
                }
                File startPage = (File) data;
                // A missing file or a directory counts as a failed start: it logs record 26 with
                // reason homepage and shows a toast, and no page is loaded.
                if (startPage.isDirectory() || !startPage.exists()) {
                    StatLogs.logNonLogin(new StatRecord(26)
                            .putString("g", PlayActivity.getGame(activity).getGameId())
                            .putInt("c", PlayActivity.getScreenState(activity) != -1 ? 0 : 1)
                            .putLong("s", System.currentTimeMillis() - PlayActivity.getSessionStart(activity))
                            .putString("r", "homepage")
                    );
                    ToastUtils.createToast(activity, R.string.start_page_not_found, Toast.LENGTH_SHORT).show();
                } else {
                    webView.loadUrl("file://" + startPage.getAbsolutePath());
                    // GameItemClickListener and HistoryImageClickListener set this extra to true;
                    // 2012 then checks for an update when on Wi-Fi.
                    if (activity.getIntent().getBooleanExtra("EXTRA_CHECK_UPDATE", false)) {
                        new MessageSender(PlayActivity.getEventDispatcher(activity), 2012)
                                .send(null);
                    }
                    // Record 58 logs the time since 2001 set the session start; the session start
                    // is then reset so that later durations count from this point.
                    StatLogs.logNonLogin(new StatRecord(58)
                            .putString("g", PlayActivity.getGame(activity).getGameId())
                            .putInt("c", PlayActivity.getScreenState(activity) != -1 ? 0 : 1)
                            .putLong("s", System.currentTimeMillis() - PlayActivity.getSessionStart(activity))
                    );
                    PlayActivity.setSessionStart(activity, System.currentTimeMillis());
                }
                // Runs whether or not the page loaded: it hides the cover, shows the PK button,
                // refreshes the menu, clears retries and runs the accelerator prompt.
                if (PlayActivity.getCoverLayout(activity).getVisibility() != View.GONE) {
                    PlayActivity.getCoverLayout(activity).setVisibility(View.GONE);
                }
                PlayActivity.getPkButton(activity).setVisibility(View.VISIBLE);
                activity.invalidateOptionsMenu();
                PlayActivity.setDownloadRetries(activity, (byte) 0);
                PlayActivity.runAcceleratorPrompt(activity);
                return;
            }
            case 2005: {
                // Failure handling, with checks in this order: disk space, download retries over
                // 10, then a package already counted as broken. The first match logs record 26
                // with reason disk, net or verify and finishes the activity.
                if (null == PlayActivity.getCoverLayout(activity)) {
                    return;
                }
                PlayActivity.setDownloadId(activity, 0);
                if (!GameManager.hasEnoughSpace()) {
                    ToastUtils.createToast(activity, R.string.out_of_disk_space, Toast.LENGTH_SHORT).show();
                    StatLogs.logNonLogin(new StatRecord(26)
                            .putString("g", PlayActivity.getGame(activity).getGameId())
                            .putInt("c", 0)
                            .putLong("s", System.currentTimeMillis() - PlayActivity.getSessionStart(activity))
                            .putString("r", "disk")
                    );
                    activity.finish();
                } else if (PlayActivity.getDownloadRetries(activity) > 10) {
                    // A nonzero arg1 selects failed_to_load_game, and zero selects
                    // failed_to_download_package.
                    int toastRes = arg1 != 0 ? R.string.failed_to_load_game : R.string.failed_to_download_package;
                    ToastUtils.createToast(activity, toastRes, Toast.LENGTH_SHORT).show();
                    StatLogs.logNonLogin(new StatRecord(26)
                            .putString("g", PlayActivity.getGame(activity).getGameId())
                            .putInt("c", 0)
                            .putLong("s", System.currentTimeMillis() - PlayActivity.getSessionStart(activity))
                            .putString("r", "net")
                    );
                    activity.finish();
                } else if (PlayActivity.getBrokenPackages(activity) >= 1) {
                    ToastUtils.createToast(activity, R.string.downloaded_game_package_is_broken, Toast.LENGTH_SHORT).show();
                    StatLogs.logNonLogin(new StatRecord(26)
                            .putString("g", PlayActivity.getGame(activity).getGameId())
                            .putInt("c", 0)
                            .putLong("s", System.currentTimeMillis() - PlayActivity.getSessionStart(activity))
                            .putString("r", "verify")
                    );
                    activity.finish();
                } else {
                    // Otherwise the load is retried. A nonzero arg1 counts a broken package and
                    // clears retries, so the next failure reaches the broken-package check with
                    // retries at zero. A zero arg1 counts one more download retry.
                    if (arg1 != 0) {
                        PlayActivity.countBrokenPackage(activity);
                        PlayActivity.setDownloadRetries(activity, (byte) 0);
                    } else {
                        PlayActivity.countDownloadRetry(activity);
                    }
                    // Sends 2001 to the activity's event dispatcher after 2000 ms to start the
                    // load again.
                    new MessageSender(PlayActivity.getEventDispatcher(activity), 2001).sendDelayed(null, 2000);
                }
                return;
            }
            case 2006: {
                // data must be the ShareResultCallback, and arg1 is the result passed to it.
                PlayActivity.ShareResultCallback.emitShareResultFor((PlayActivity.ShareResultCallback) data, arg1);
                break;
            }
            // Hides a showing action bar, shows the PK button and enters immersive mode; if the
            // bar is already hidden or there is no PK button, nothing happens.
            case 2007:
                if (PlayActivity.getPkButton(activity) == null) {
                    return;
                }
                ActionBar actionBar = activity.getActionBar();
                if (actionBar.isShowing()) {
                    actionBar.hide();
                    PlayActivity.getPkButton(activity).setVisibility(View.VISIBLE);
                    PlayActivity.enableImmersiveModeOf(activity);
                    return;
                }
                return;
            case 2008:
                PlayActivity.showActionBarOf(activity);
                break;
            case 2009: {
                if (PlayActivity.getPkButton(activity) != null) {
                    // arg1 and arg2 are the new frame size; they are ignored until the PK button
                    // exists.
                    PlayActivity.notifyFrameSizeChanged(activity, arg1, arg2, true);
                }
                break;
            }
            case 2010: {
                IPKWebView webView = PlayActivity.getWebView(activity);
                if (null != webView) {
                    // Switches to a software layer, then restarts the same way as 2011: 2001 when
                    // a game is set, or 2002 to open the URL when none is.
                    webView.setLayerType(View.LAYER_TYPE_SOFTWARE, null);
                    if (PlayActivity.getGame(activity) == null) {
                        new MessageSender(PlayActivity.getEventDispatcher(activity), 2002)
                                .send(null);
                    } else {
                        new MessageSender(PlayActivity.getEventDispatcher(activity), 2001)
                                .send(null);
                    }
                }
                break;
            }
            case 2011: {
                IPKWebView webView = PlayActivity.getWebView(activity);
                if (null != webView) {
                    webView.setLayerType(View.LAYER_TYPE_HARDWARE, null);
                    if (PlayActivity.getGame(activity) == null) {
                        new MessageSender(PlayActivity.getEventDispatcher(activity), 2002)
                                .send(null);
                    } else {
                        new MessageSender(PlayActivity.getEventDispatcher(activity), 2001)
                                .send(null);
                    }
                }
                break;
            }
            case 2012: {
                if (PlayActivity.getGame(activity) != null) {
                    // The update check needs a game and an active Wi-Fi network; any other network
                    // type, or no network, skips it.
                    NetworkInfo info = ((ConnectivityManager) PKApp.getCurrent().getSystemService(Context.CONNECTIVITY_SERVICE)).getActiveNetworkInfo();
                    if (info != null && info.getType() == ConnectivityManager.TYPE_WIFI) {
                        PKApp.getCurrent().getMainModule().checkUpdate(PlayActivity.getGame(activity));
                        return;
                    }
                    return;
                }
                return;
            }
            case 2013: {
                ShareDialog.ShareContent content = (ShareDialog.ShareContent) data;
                // data must be the ShareContent; its summary goes into the result callback.
                ShareDialog dialog = new ShareDialog(activity, content, ShareDialog.ShareChannel.PALY_GAME);
                dialog.setShareListener(activity.new ShareResultCallback(content.summary)); // non-static inner class
                dialog.show();
                break;
            }
            case 2014: {
                PlayActivity.emitShareMenuOf(activity);
                break;
            }
            case 2015: {
                // A nonzero arg1 adds the favourite, and zero removes it.
                boolean add = arg1 != 0;
                PlayActivity.toggleFavoriteFor(activity, add
                );
                break;
            }
            case 2016: {
                PlayActivity.showCheatWarningOf(activity);
                break;
            }
        }
    }
}
