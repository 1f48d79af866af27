/*
 * Checks that favourites and play history made on the device reach the test server's account and
 * the screens, and that a fresh install signing in as an existing account gets both back. The
 * first two tests use SignedInApp and read its user's favourites, unfavoured and history maps; the
 * third starts signed out at the welcome screen.
 */
package fentario.h5;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Dialog;
import android.content.Context;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import cn.sharesdk.framework.ShareSDK;
import cn.sharesdk.tencent.qq.QQ;

import org.junit.Test;
import org.robolectric.annotation.Config;
import org.robolectric.fakes.RoboMenuItem;
import org.robolectric.shadows.ShadowDialog;

import fentario.h5.ui.HistoryGamesActivity;
import fentario.h5.ui.MainActivity;
import fentario.h5.ui.PlayActivity;
import fentario.h5.ui.WelcomeActivity;
import pkserver.PKServer;
import unnamed.R;

public class FavouritesHistoryTest extends AppTest {
    private static ListView favourites(MainActivity main) {
        return (ListView) main.findViewById(R.id.my_tab_listview);
    }

    /**
     * Game rows only: the adapter's count less header and footer views.
     */
    private static int count(ListView list) {
        return list.getAdapter().getCount() - list.getHeaderViewsCount() - list.getFooterViewsCount();
    }

    @Test
    @Config(application = SignedInApp.class)
    public void aFavouriteFromAGameReachesTheSecondTabAndTheServerAndASwipeDeleteRemovesIt() throws Exception {
        MainActivity main = launch(MainActivity.class);
        PlayActivity play = play(main, "1002");
        // Calls the options-menu handler with a RoboMenuItem carrying the favourite action's id.
        play.onOptionsItemSelected(new RoboMenuItem(R.id.page_play_fav));
        ListView list = favourites(main);
        // The second tab's list and the server must both show the game; the server side arrives
        // from a background request.
        waitUntil(() -> count(list) == 1 && SignedInApp.user.favourites.containsKey("1002"));
        View row = list.getAdapter().getView(list.getHeaderViewsCount(), null, list);
        assertEquals("Fruit Slice", ((TextView) row.findViewById(R.id.favor_game_name)).getText().toString());
        row.findViewById(R.id.share).performClick();
        // Sharing to QQ is recorded by the ShareSDK platform, whose last share carries the game's
        // description.
        ShadowDialog.getLatestDialog().findViewById(R.id.qq).performClick();
        assertEquals("Slice the flying fruit", ShareSDK.getPlatform(QQ.NAME).getLastShare().text);

        row.findViewById(R.id.delete).performClick();
        Dialog confirm = ShadowDialog.getLatestDialog();
        confirm.findViewById(R.id.right_btn).performClick();
        // The row goes as soon as the delete is confirmed, without a wait; the server's record
        // follows asynchronously.
        assertEquals(0, count(list));
        waitUntil(() -> SignedInApp.user.unfavoured.containsKey("1002"));
        assertFalse(SignedInApp.user.favourites.containsKey("1002"));
    }

    @Test
    @Config(application = SignedInApp.class)
    public void aPlayedGameIsInTheHistoryUntilItIsCleared() throws Exception {
        MainActivity main = launch(MainActivity.class);
        loaded(play(main, "1004"));
        View recent = main.findViewById(R.id.history_image_0);
        // The first recent-game image shows once the play is recorded, and the server's history
        // holds 1004.
        waitUntil(() -> recent.getVisibility() == View.VISIBLE && SignedInApp.user.history.containsKey("1004"));

        main.findViewById(R.id.history_title_layout).performClick();
        HistoryGamesActivity history = next(HistoryGamesActivity.class);
        ListView list = (ListView) history.findViewById(R.id.history_list);
        waitUntil(() -> list.getAdapter().getCount() == 1);
        View row = list.getAdapter().getView(0, null, list);
        assertEquals("Block Tower", ((TextView) row.findViewById(R.id.game_name)).getText().toString());
        // Only checks that a play time was set, whatever its value.
        assertFalse(((TextView) row.findViewById(R.id.game_play_time)).getText().toString().isEmpty());
        row.findViewById(R.id.game_favorite).performClick();
        // Tapping the star selects it at once; the server favourite follows.
        assertTrue(row.findViewById(R.id.game_favorite).isSelected());
        waitUntil(() -> SignedInApp.user.favourites.containsKey("1004"));

        history.findViewById(R.id.history_clear).performClick();
        waitUntil(() -> list.getAdapter().getCount() == 0);
        // By the time the list is empty, the server history must be cleared too.
        assertTrue(SignedInApp.user.history.isEmpty());
        assertEquals(View.VISIBLE, history.findViewById(R.id.empty_view).getVisibility());
    }

    @Test
    public void anotherInstallSignedInAsTheSameUserGetsItsFavouritesAndHistory() throws Exception {
        WelcomeActivity welcome = launch(WelcomeActivity.class);
        PKServer.User user = server.account("QQ", "qq-player-2", "Returning Player");
        user.favourites.put("1003", "1700000000000");
        user.history.put("1005", "1700000000000");
        // Maps QQ to the server account's id in the "sharesdk_accounts" preferences, so tapping
        // the QQ button signs in as qq-player-2.
        app().getSharedPreferences("sharesdk_accounts", Context.MODE_PRIVATE).edit().putString("QQ", "qq-player-2").commit();
        welcome.findViewById(R.id.welcome_qq).performClick();
        // Sign-in finishes off the main thread; the wait ends once any activity is started.
        waitUntil(() -> org.robolectric.Shadows.shadowOf(app()).peekNextStartedActivity() != null);
        MainActivity main = next(MainActivity.class);
        ListView list = favourites(main);
        // Favourites and the first history image's GameInfo tag both load from the server after
        // sign-in.
        waitUntil(() -> count(list) == 1 && main.findViewById(R.id.history_image_0).getTag() != null);
        View row = list.getAdapter().getView(list.getHeaderViewsCount(), null, list);
        assertEquals("Space Race", ((TextView) row.findViewById(R.id.favor_game_name)).getText().toString());
        assertEquals("1005", ((unnamed.GameInfo) main.findViewById(R.id.history_image_0).getTag()).getGameId());
    }
}
