/*
 * Tests the profile screen and the About screen of the signed-in app. It checks the user's name
 * and sign-in mark, feedback that is sent or kept on failure, clearing the cache of installed
 * games, and the address input opened by a long click that starts a web screen. The about helper
 * clicks the About tab on the main screen and returns the next started AboutActivity.
 */
package fentario.h5;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import org.junit.Test;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowAlertDialog;

import fentario.h5.ui.AboutActivity;
import fentario.h5.ui.MainActivity;
import fentario.h5.ui.UserProfileActivity;
import fentario.h5.ui.WebviewActivity;
import unnamed.GameInfo;
import unnamed.GameManager;
import unnamed.R;

@Config(application = SignedInApp.class)
public class ProfileAboutTest extends AppTest {
    private static AboutActivity about(MainActivity main) {
        main.findViewById(R.id.my_tab_about).performClick();
        return next(AboutActivity.class);
    }

    @Test
    public void theProfileShowsTheUserAndWhereTheySignedIn() throws Exception {
        MainActivity main = launch(MainActivity.class);
        main.findViewById(R.id.user_profile).performClick();
        UserProfileActivity profile = next(UserProfileActivity.class);
        TextView name = (TextView) profile.findViewById(R.id.name);
        assertEquals("Lucky Player", name.getText().toString());
        // A left drawable beside the name must be set.
        assertNotNull(name.getCompoundDrawables()[0]);
        assertEquals(View.VISIBLE, profile.findViewById(R.id.exit).getVisibility());
        assertEquals(View.GONE, profile.findViewById(R.id.login).getVisibility());
    }

    @Test
    public void feedbackReachesTheServerOrIsKeptWhenItCannot() throws Exception {
        AboutActivity about = about(launch(MainActivity.class));
        TextView input = (TextView) about.findViewById(R.id.about_feedback_input);

        // While the server fails the submit call, the text stays in the input and a failure toast
        // shows. Once failures are cleared, the same send empties the input, and the server
        // records the user id, a colon and the text.
        server.failing.add("feedback/submit");
        input.setText("More puzzle games");
        about.findViewById(R.id.about_feedback_send).performClick();
        waitUntil(() -> !toast().isEmpty());
        assertEquals("Feedback could not be sent", toast());
        assertEquals("More puzzle games", input.getText().toString());

        server.failing.clear();
        about.findViewById(R.id.about_feedback_send).performClick();
        waitUntil(() -> "Thanks for your feedback".equals(toast()));
        assertEquals("", input.getText().toString());
        assertTrue(server.feedback.contains(SignedInApp.user.userId + ": More puzzle games"));
    }

    @Test
    public void clearingTheCacheRemovesTheDownloadedGames() throws Exception {
        MainActivity main = launch(MainActivity.class);
        loaded(play(main, "1004"));
        GameInfo game = new GameInfo(server.findGame("1004"));
        assertTrue(GameManager.isGameInstalled(game));
        AboutActivity about = about(main);
        // One idle must be enough for the installed game to be gone.
        about.findViewById(R.id.about_clear_cache).performClick();
        idle();
        assertFalse(GameManager.isGameInstalled(game));
    }

    @Test
    public void theTestInputOpensTheAddressGiven() throws Exception {
        AboutActivity about = about(launch(MainActivity.class));
        // A long click on the version opens an input dialog. Its positive button starts
        // WebviewActivity with the typed address as the intent's data.
        about.findViewById(R.id.about_version).performLongClick();
        AlertDialog input = ShadowAlertDialog.getLatestAlertDialog();
        ((EditText) shadowOf(input).getView()).setText("http://127.0.0.1:18080/play/1002/index.html");
        input.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        idle();
        WebviewActivity web = next(WebviewActivity.class);
        assertEquals("http://127.0.0.1:18080/play/1002/index.html", web.getIntent().getDataString());
    }
}
