/*
 * Tests app jobs outside play: an update offer that the user ignores, session events and usage
 * upload as the main activity pauses and resumes, the push token upload after a signed-in start,
 * and the tutorial that leads to sign-in. Each test starts an activity through the inherited
 * helpers and lets the main looper run. It then checks stored preferences, the fake server's
 * records or the next started activity.
 */
package fentario.h5;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.support.v4.view.ViewPager;

import java.util.ArrayList;
import java.util.List;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowAlertDialog;

import fentario.h5.ui.MainActivity;
import fentario.h5.ui.TutorialActivity;
import fentario.h5.ui.WelcomeActivity;
import unnamed.R;
import unnamed.SharedPrefs;

public class OtherJobsTest extends AppTest {
    @Test
    @Config(application = YesterdayApp.class)
    public void aNewerVersionIsOfferedOnTheMainScreenUntilIgnored() throws Exception {
        launch(MainActivity.class);
        waitUntil(() -> ShadowAlertDialog.getLatestAlertDialog() != null);
        AlertDialog offer = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals("Faster games", shadowOf(offer).getMessage().toString());
        // The neutral button dismisses the offer, and the offered version string must then be
        // stored under the ignore key.
        offer.getButton(DialogInterface.BUTTON_NEUTRAL).performClick();
        idle();
        assertEquals("1.1.0", SharedPrefs.getString(app(), "_UpgradeModule_ig_v", ""));
    }

    @Test
    @Config(application = SignedInApp.class)
    public void usageIsUploadedAndASessionEndsFiveSecondsAfterTheUserLeaves() throws Exception {
        ActivityController<MainActivity> main = Robolectric.buildActivity(MainActivity.class).create().start();
        List<Integer> events = new ArrayList<>();
        // Listeners go on the three ids from 50331649 to 50331651 before resume, so they catch the
        // events of the first resume; each one records only the event number it receives.
        for (int id = 50331649; id <= 50331651; id++) {
            app().getSessionTracker().addListener(id, (sender, event, args) -> events.add(event));
        }
        main.resume().visible();
        // The test waits for the usage record with id 39 before the pause/resume steps, so those
        // steps run after the first upload.
        waitUntil(() -> server.pvLogs.stream().anyMatch(r -> r.optInt("id") == 39));
        main.pause();
        main.resume();
        // The first pause is followed at once by a resume. The second pause is left for a full
        // 5000 ms before the last resume. The assertion fixes the exact order of events the
        // listeners saw across all these steps.
        idleFor(5000);
        main.pause();
        idleFor(5000);
        main.resume();
        assertEquals(List.of(50331650, 50331649, 50331649, 50331651, 50331650), events);
    }

    @Test
    @Config(application = SignedInApp.class)
    public void aSignedInStartUploadsThePushToken() throws Exception {
        launch(MainActivity.class);
        // The token on the server for the signed-in user must equal what the push preferences hold
        // under k_d_t.
        waitUntil(() -> server.deviceTokens.containsKey(SignedInApp.user.userId));
        assertEquals(app().getSharedPreferences("PushManager", 0).getString("k_d_t", ""),
                server.deviceTokens.get(SignedInApp.user.userId));
    }

    @Test
    public void theTutorialShowsItsPageAndLeadsToSignIn() throws Exception {
        TutorialActivity tutorial = Robolectric.buildActivity(TutorialActivity.class).setup().get();
        ViewPager pager = (ViewPager) tutorial.findViewById(R.id.page_tutorial_viewpager);
        // The tutorial pager must hold exactly one page.
        assertEquals(1, pager.getAdapter().getCount());
        tutorial.findViewById(R.id.item_tutorial_button).performClick();
        next(WelcomeActivity.class);
        // The button moves on to the welcome screen and records tutorial version 2. The tutorial
        // must then no longer qualify for showing, and it must be finishing.
        assertEquals(2, SharedPrefs.getInt(app(), "LAST_TUTORIAL_VERSION", 0));
        assertFalse(TutorialActivity.shouldShowTutorial() && PKApp.isBeforeExpiry());
        assertTrue(tutorial.isFinishing());
    }
}
