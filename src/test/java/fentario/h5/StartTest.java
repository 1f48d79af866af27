/*
 * Tests start-up and sign-in. The cases are a new install reaching sign-in, a cancelled and a
 * successful platform sign-in, a saved sign-in that signs out, and falling back to a device
 * sign-in when the server forgets the user or rejects the device. Tests configured with
 * SignedInApp start with a stored account; the others start with none. Platform answers are set
 * through ShareSDK, and each test checks AppConfigs against what server received.
 */
package fentario.h5;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import com.handmark.pulltorefresh.library.PullToRefreshListView;

import cn.sharesdk.framework.Platform;
import cn.sharesdk.framework.ShareSDK;
import cn.sharesdk.tencent.qq.QQ;

import java.util.Collections;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;

import fentario.h5.ui.MainActivity;
import fentario.h5.ui.UserProfileActivity;
import fentario.h5.ui.WelcomeActivity;
import unnamed.AppConfigs;
import unnamed.R;

public class StartTest extends AppTest {
    @Test
    public void newInstallReachesSignIn() throws Exception {
        WelcomeActivity welcome = launch(WelcomeActivity.class);
        // The server config request must already be made once the welcome screen has launched.
        assertTrue(server.requests.contains("config/getServerConfigs"));
        assertEquals("Sign in with QQ", ((Button) welcome.findViewById(R.id.welcome_qq)).getText().toString());
    }

    @Test
    public void aCancelledSignInStaysOnTheSignInScreen() throws Exception {
        WelcomeActivity welcome = launch(WelcomeActivity.class);
        // The next sign-in on this platform answers with a cancel.
        ShareSDK.getPlatform(QQ.NAME).setUserAnswer(Platform.UserAnswer.CANCEL);
        welcome.findViewById(R.id.welcome_qq).performClick();
        waitUntil(() -> "Sign-in failed".equals(toast()));
        assertFalse(welcome.isFinishing());
        assertFalse(AppConfigs.isConfigValid());
    }

    @Test
    public void signingInWithAPlatformReachesTheMainScreen() throws Exception {
        WelcomeActivity welcome = launch(WelcomeActivity.class);
        welcome.findViewById(R.id.welcome_weibo).performClick();
        // Sign-in finishes asynchronously, so the test waits until an activity start is queued
        // before taking it.
        waitUntil(() -> shadowOf(app()).peekNextStartedActivity() != null);
        next(MainActivity.class);
        assertTrue(AppConfigs.isConfigValid());
        assertEquals("SinaWeibo", AppConfigs.getAccountLogin());
        // The server's token for the new user may be filled in after the screen change, so it is
        // waited for on its own.
        waitUntil(() -> !server.users.get(AppConfigs.getUserId()).token.isEmpty());
        assertTrue(welcome.isFinishing());
    }

    @Test
    @Config(application = SignedInApp.class)
    public void aSavedSignInStartsIntoTheMainScreenAndSignsOut() throws Exception {
        MainActivity main = launch(MainActivity.class);
        assertEquals(SignedInApp.user.userId, AppConfigs.getUserId());
        main.findViewById(R.id.user_profile).performClick();
        UserProfileActivity profile = next(UserProfileActivity.class);
        profile.findViewById(R.id.exit).performClick();
        next(WelcomeActivity.class);
        assertFalse(AppConfigs.isConfigValid());
        assertEquals(null, AppConfigs.getAccountLogin());
    }

    @Test
    @Config(application = SignedInApp.class)
    public void aTokenErrorSignsInWithTheDeviceAndAGuestCanSignInFromTheApp() throws Exception {
        MainActivity main = launch(MainActivity.class);
        waitUntil(() -> !SignedInApp.user.token.isEmpty());
        // Once the token is set, the server forgets the user. A refresh then fails, and the app
        // must sign in as the device under a different user id.
        server.forgetUser(SignedInApp.user.userId);
        ((PullToRefreshListView) main.findViewById(R.id.game_tab_listview)).setRefreshing(true);
        waitUntil(() -> AppConfigs.isDeviceLogin() && AppConfigs.getUserId() != SignedInApp.user.userId);
        assertTrue(AppConfigs.isConfigValid());
        assertTrue(server.requests.contains("account/login"));

        assertEquals(View.VISIBLE, main.findViewById(R.id.login).getVisibility());
        main.findViewById(R.id.user_profile).performClick();
        // The profile is kept as a controller so it can be paused while the welcome screen signs
        // in, then resumed to show the new account.
        ActivityController<UserProfileActivity> profile =
                Robolectric.buildActivity(UserProfileActivity.class, shadowOf(app()).getNextStartedActivity()).setup();
        profile.get().findViewById(R.id.login).performClick();
        profile.pause();
        WelcomeActivity welcome = next(WelcomeActivity.class);
        welcome.findViewById(R.id.welcome_qq).performClick();
        waitUntil(welcome::isFinishing);
        // A sign-in started from the app ends with RESULT_OK, and the platform login replaces the
        // device login.
        assertEquals(Activity.RESULT_OK, shadowOf(welcome).getResultCode());
        assertEquals("QQ", AppConfigs.getAccountLogin());
        assertFalse(AppConfigs.isDeviceLogin());
        profile.resume();
        assertTrue(((TextView) profile.get().findViewById(R.id.name)).getText().toString().startsWith("QQ "));
        assertEquals(View.VISIBLE, profile.get().findViewById(R.id.exit).getVisibility());
        assertEquals(View.GONE, profile.get().findViewById(R.id.login).getVisibility());
    }

    @Test
    @Config(application = SignedInApp.class)
    public void aDeviceTheServerRejectsMustSignInAgain() throws Exception {
        MainActivity main = launch(MainActivity.class);
        waitUntil(() -> !SignedInApp.user.token.isEmpty());
        server.forgetUser(SignedInApp.user.userId);
        // The device is rejected as well, so the device sign-in that follows the forgotten user
        // cannot succeed.
        server.rejectedDevices.add(CoreApp.getDeviceIdentifier());
        // a second request fails while the device's sign-in is still under way
        server.hold("account/login");
        PullToRefreshListView list = (PullToRefreshListView) main.findViewById(R.id.game_tab_listview);
        list.setRefreshing(true);
        waitUntil(() -> server.requests.contains("account/login"));
        // Ending and restarting the refresh while account/login is held sends a second request.
        // The test waits for at least three token requests before releasing the held login.
        list.onRefreshComplete();
        list.setRefreshing(true);
        waitUntil(() -> Collections.frequency(server.requests, "account/requestToken") >= 3);
        server.release();
        // After release the app must start exactly one activity: the welcome screen with its hint
        // visible, with the stored config no longer valid.
        waitUntil(() -> shadowOf(app()).peekNextStartedActivity() != null);
        settle();
        WelcomeActivity welcome = next(WelcomeActivity.class);
        assertNull(shadowOf(app()).getNextStartedActivity());
        assertEquals(View.VISIBLE, welcome.findViewById(R.id.welcome_hint).getVisibility());
        assertFalse(AppConfigs.isConfigValid());
    }
}
