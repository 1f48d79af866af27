/*
 * Tests the game screen from the main screen through download, install and play, using Page to run
 * the game's page so its PKJSBridge calls reach the app. The tests cover the action bar and the
 * movable button, keeping and uploading the best result, retrying a failed upload, a broken
 * package, re-fetching a changed package, sharing from the menu, and resuming a partial download.
 * All run as SignedInApp. Inherited helpers such as play, loaded, next, toast and drag move
 * between activities, while server records what the fake back end received.
 */
package fentario.h5;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.SystemClock;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.webkit.WebView;
import android.widget.TextView;

import java.io.File;
import java.io.InputStream;
import java.net.URL;
import java.nio.file.Files;
import java.util.Arrays;

import cn.sharesdk.framework.ShareSDK;
import cn.sharesdk.wechat.friends.Wechat;

import org.junit.Test;
import org.robolectric.annotation.Config;
import org.robolectric.fakes.RoboMenuItem;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowNetworkInfo;

import fentario.h5.ui.MainActivity;
import fentario.h5.ui.PlayActivity;
import unnamed.GameInfo;
import unnamed.GameManager;
import unnamed.R;
import unnamed.ServerConfig;

@Config(application = SignedInApp.class)
public class PlayTest extends AppTest {
    @Test
    public void aGameIsDownloadedUnpackedAndLoadedAndItsPageBridged() throws Exception {
        MainActivity main = launch(MainActivity.class);
        PlayActivity play = play(main, "1001");
        WebView view = loaded(play);
        // The last loaded URL must end in /index.html, the file Page reads and runs.
        assertTrue(org.robolectric.Shadows.shadowOf(view).getLastLoadedUrl().endsWith("/index.html"));
        Page page = new Page(view);
        assertEquals("Playing", page.text("state"));
        // A pause status sent from the page must show the action bar.
        page.run("PKJSBridge.call('saveGameStatus', {status: 'pause'})");
        assertTrue(play.getActionBar().isShowing());
        // With another game's page now last in the view's history, a start status must leave the
        // bar showing.
        shadowOf(view).pushEntryToHistory("http://127.0.0.1:18080/play/1003/index.html");
        page.run("PKJSBridge.call('saveGameStatus', {status: 'start'})");
        assertTrue(play.getActionBar().isShowing());
        page.close();
    }

    @Test
    public void thePkButtonFollowsAFingerAndATapOnItShowsTheBar() throws Exception {
        MainActivity main = launch(MainActivity.class);
        PlayActivity play = play(main, "1001");
        Page page = new Page(loaded(play));
        page.run("PKJSBridge.call('saveGameStatus', {status: 'pause'})");
        assertTrue(play.getActionBar().isShowing());
        long t = SystemClock.uptimeMillis();
        // A down touch at (10, 10) on the place holder hides the bar once the looper has run.
        play.findViewById(R.id.page_play_webview_place_holder).dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 10, 10, 0));
        idle();
        View pk = play.findViewById(R.id.page_play_pkbutton);
        assertFalse(play.getActionBar().isShowing());
        int left = pk.getLeft();
        // A drag with offsets 100 and 0 moves the button's left edge by exactly 100 and keeps the
        // bar hidden. A drag with zero offsets acts as a tap and shows the bar.
        drag(play, pk, 100, 0, 10);
        assertEquals(left + 100, pk.getLeft());
        assertFalse(play.getActionBar().isShowing());
        drag(play, pk, 0, 0, 1);
        assertTrue(play.getActionBar().isShowing());
        page.close();
    }

    private static void end(Page page, int score) throws Exception {
        // The score is placed into the script as it is, so 300 sends result_int '300' and
        // result_desc '300 points'.
        page.run("PKJSBridge.call('saveGameStatus', {status: 'end', result_int: '" + score + "', result_desc: '" + score + " points'})");
    }

    @Test
    public void theBestResultIsKeptShownAgainAndUploadedForTheActivity() throws Exception {
        MainActivity main = launch(MainActivity.class);
        PlayActivity play = play(main, "1003");
        Page page = new Page(loaded(play));
        // Key of the fake server's activity scores, built from 1000001, the signed-in user id and
        // game 1003.
        String activityScore = "1000001/" + SignedInApp.user.userId + "/1003";
        end(page, 300);
        waitUntil(() -> Integer.valueOf(300).equals(server.activityScores.get(activityScore)));
        // A lower second score of 200 must not replace the best: loadGameStatus still returns 300
        // and the server still holds 300.
        end(page, 200);
        // The callback fires when settle replays the app's answer into the page, so best is set by
        // the time run returns.
        page.run("var best; PKJSBridge.call('loadGameStatus', {}, function (r) { best = r; })");
        assertEquals(300.0, ((Number) page.run("best.result_original")).doubleValue(), 0);
        waitUntil(() -> "Score uploaded".equals(toast()));
        assertEquals(Integer.valueOf(300), server.activityScores.get(activityScore));

        // Two back presses are needed before the activity finishes with RESULT_OK.
        play.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
        play.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
        assertTrue(play.isFinishing());
        assertEquals(Activity.RESULT_OK, shadowOf(play).getResultCode());
        page.close();
    }

    @Test
    public void aFailedUploadIsKeptAndOffersRetry() throws Exception {
        MainActivity main = launch(MainActivity.class);
        PlayActivity play = play(main, "1003");
        Page page = new Page(loaded(play));
        // A failing achievement upload must lead to a dialog with a right button. Clearing the
        // failures before clicking it lets the retry store 500.
        server.failing.add("activity/uploadActivityAchievement");
        end(page, 500);
        waitUntil(() -> ShadowDialog.getLatestDialog() != null && ShadowDialog.getLatestDialog().findViewById(R.id.right_btn) != null);
        Dialog offer = ShadowDialog.getLatestDialog();
        assertEquals("Score upload failed", ((TextView) offer.findViewById(R.id.title)).getText().toString());
        server.failing.clear();
        offer.findViewById(R.id.right_btn).performClick();
        waitUntil(() -> Integer.valueOf(500).equals(server.activityScores.get("1000001/" + SignedInApp.user.userId + "/1003")));
        page.close();
    }

    @Test
    public void aBrokenPackageEndsWithItsMessage() throws Exception {
        MainActivity main = launch(MainActivity.class);
        PlayActivity play = play(main, "1006");
        // Each check advances the clock by 500 ms, so delayed work can run while the test waits
        // for the activity to finish.
        waitUntil(() -> {
            idleFor(500);
            return play.isFinishing();
        });
        assertEquals("The downloaded game package is broken", toast());
    }

    @Test
    public void aChangedPackageIsFetchedAgainByTheUpdateCheck() throws Exception {
        ConnectivityManager cm = (ConnectivityManager) app().getSystemService(android.content.Context.CONNECTIVITY_SERVICE);
        // Reports a connected Wi-Fi network before the app starts.
        shadowOf(cm).setActiveNetworkInfo(ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.CONNECTED,
                ConnectivityManager.TYPE_WIFI, 0, true, NetworkInfo.State.CONNECTED));
        MainActivity main = launch(MainActivity.class);
        loaded(play(main, "1002")).getContext();
        View recent = main.findViewById(R.id.history_image_0);
        // The first history image gets a GameInfo tag once the recent game shows. Setting pmt to
        // "2" on the server then makes the installed package differ from what the server lists.
        waitUntil(() -> recent.getTag() != null);
        server.findGame("1002").put("pmt", "2");
        recent.performClick();
        PlayActivity again = next(PlayActivity.class);
        loaded(again);
        GameInfo updated = new GameInfo(server.findGame("1002"));
        // Both conditions are needed: the updated package is installed, and the history tag is
        // refreshed to pmt "2".
        waitUntil(() -> GameManager.isGameInstalled(updated));
        waitUntil(() -> "2".equals(((GameInfo) recent.getTag()).getPmt()));
    }

    @Test
    public void theMenuShareReachesThePageWhichSharesAndHearsTheResult() throws Exception {
        MainActivity main = launch(MainActivity.class);
        PlayActivity play = play(main, "1001");
        Page page = new Page(loaded(play));
        play.onOptionsItemSelected(new RoboMenuItem(R.id.page_play_share));
        // Each settle passes the app's scripts to the page and the page's calls back to the app,
        // so the menu choice and the share result both arrive before the checks.
        page.settle();
        ShadowDialog.getLatestDialog().findViewById(R.id.wechat).performClick();
        page.settle();
        assertEquals("pkshare:succeeded", page.text("shared"));
        assertEquals("Star Jumper", ShareSDK.getPlatform(Wechat.NAME).getLastShare().title);
        page.close();
    }

    @Test
    public void aDownloadResumesFromWhatIsAlreadyOnTheDevice() throws Exception {
        MainActivity main = launch(MainActivity.class);
        // The package is fetched directly to learn its full bytes, and its first half is written
        // where the app downloads it. The app must then ask only for the rest: a 1000-byte package
        // gives bytes=500-.
        String url = ServerConfig.getGameDownloadDomain() + "games/1004.zip";
        byte[] pkg;
        try (InputStream in = new URL(url).openStream()) {
            pkg = in.readAllBytes();
        }
        File partial = GameManager.getDownloadFile(url, "1");
        Files.write(partial.toPath(), Arrays.copyOf(pkg, pkg.length / 2));
        // Clearing the recorded ranges makes the first entry the app's own request.
        server.ranges.clear();
        loaded(play(main, "1004"));
        assertEquals("bytes=" + pkg.length / 2 + "-", server.ranges.get(0));
        assertTrue(GameManager.isGameInstalled(new GameInfo(server.findGame("1004"))));

        // With ranges ignored the server sends the whole package, and installing 1005 over a half
        // file must still succeed.
        server.ignoresRanges = true;
        url = ServerConfig.getGameDownloadDomain() + "games/1005.zip";
        try (InputStream in = new URL(url).openStream()) {
            pkg = in.readAllBytes();
        }
        Files.write(GameManager.getDownloadFile(url, "1").toPath(), Arrays.copyOf(pkg, pkg.length / 2));
        loaded(play(main, "1005"));
        assertTrue(GameManager.isGameInstalled(new GameInfo(server.findGame("1005"))));
    }
}
