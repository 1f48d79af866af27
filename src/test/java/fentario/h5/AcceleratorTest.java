/*
 * Exercises the optional browser core under a signed-in app: turning it on from the profile
 * switch, pausing and resuming its download from the notification broadcast, and accepting it when
 * a game asks for it. Each test checks BrowserCoreManager's state, then which web view a newly
 * opened game gets: PKXwalkView with the core on, PKWebview without.
 */
package fentario.h5;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Intent;
import android.webkit.WebView;
import android.widget.CheckBox;

import java.util.ArrayList;
import java.util.List;

import org.junit.Test;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;

import fentario.h5.ui.MainActivity;
import fentario.h5.ui.PlayActivity;
import fentario.h5.ui.UserProfileActivity;
import fentario.h5.ui.widget.PKWebview;
import fentario.h5.ui.widget.PKXwalkView;
import unnamed.BrowserCoreManager;
import unnamed.DispatchListener;
import unnamed.R;

@Config(application = SignedInApp.class)
public class AcceleratorTest extends AppTest {
    private static BrowserCoreManager core() {
        return app().getBrowserCoreManager();
    }

    @Test
    public void theProfileSwitchDownloadsInstallsAndTurnsTheCoreOnAndOff() throws Exception {
        MainActivity main = launch(MainActivity.class);
        List<Integer> events = new ArrayList<>();
        // Records the id of each 83886081 event; the test waits for the first before checking the
        // core's state.
        DispatchListener ready = (sender, id, args) -> events.add(id);
        core().addListener(83886081, ready);
        main.findViewById(R.id.user_profile).performClick();
        UserProfileActivity profile = next(UserProfileActivity.class);
        CheckBox box = (CheckBox) profile.findViewById(R.id.open_accelerator);
        box.setChecked(true);
        // Checking the box doesn't hold: it opens a confirmation dialog, and only its right button
        // starts the download.
        assertFalse(box.isChecked());
        ShadowDialog.getLatestDialog().findViewById(R.id.right_btn).performClick();
        waitUntil(() -> !events.isEmpty());
        assertTrue(core().hasCoreLibrary());
        assertTrue(core().isCoreEnabled());
        // the game's page talks to the app through the core's extension, PKXwalkBridge
        PKXwalkView accelerated = (PKXwalkView) play(main, "1001").findViewById(R.id.page_play_webview_place_holder);
        // The core's WebView is the placeholder's first child, and its shadow records what was
        // loaded.
        WebView view = (WebView) accelerated.getChildAt(0);
        waitUntil(() -> shadowOf(view).getLastLoadedUrl() != null);
        Page page = new Page(view);
        // Page reads element text and runs script in the loaded game; finish() must raise the best
        // score to 100 points.
        assertEquals("Playing", page.text("state"));
        page.run("finish()");
        assertEquals("100 points", page.text("best"));
        page.close();

        // Checking and then unchecking turns the core off, so the next game, 1004, gets the plain
        // PKWebview.
        box.setChecked(true);
        box.setChecked(false);
        assertFalse(core().isCoreEnabled());
        assertTrue(play(main, "1004").findViewById(R.id.page_play_webview_place_holder) instanceof PKWebview);
    }

    @Test
    public void theNotificationButtonPausesAndResumesTheDownload() throws Exception {
        launch(MainActivity.class);
        // Held responses keep the core download in flight until server.release, so the pause and
        // resume can be seen.
        server.hold("core/xwalk.zip");
        server.hold("core/xwalk.zip.x86");
        core().startDownload();
        waitUntil(() -> server.requests.stream().anyMatch(p -> p.startsWith("core/")));
        // The same broadcast toggles: the first pauses the download, the second resumes it.
        app().sendBroadcast(new Intent("fentario.h5.browser.download"));
        // The broadcast is only handled once the main looper is idled.
        idle();
        assertFalse(core().isDownloading());
        server.release();
        app().sendBroadcast(new Intent("fentario.h5.browser.download"));
        idle();
        assertTrue(core().isDownloading());
        waitUntil(() -> !core().isDownloading());
        assertTrue(core().hasCoreLibrary());
    }

    @Test
    public void aGameThatWantsTheCoreOffersItAndRestartsWithIt() throws Exception {
        MainActivity main = launch(MainActivity.class);
        PlayActivity play = play(main, "1005");
        loaded(play);
        Dialog prompt = ShadowDialog.getLatestDialog();
        // The prompt offers a never-show-again box; its right button accepts the core.
        assertEquals(app().getString(R.string.never_shown_again), ((CheckBox) prompt.findViewById(R.id.check_box)).getText().toString());
        prompt.findViewById(R.id.right_btn).performClick();
        // A second dialog follows the install; its left button restarts the game, finishing this
        // PlayActivity and opening a new one on the core.
        waitUntil(() -> core().hasCoreLibrary() && ShadowDialog.getLatestDialog() != prompt);
        ShadowDialog.getLatestDialog().findViewById(R.id.left_btn).performClick();
        assertTrue(play.isFinishing());
        assertTrue(next(PlayActivity.class).findViewById(R.id.page_play_webview_place_holder) instanceof PKXwalkView);
    }
}
