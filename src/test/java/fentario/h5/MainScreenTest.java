/*
 * Drives the signed-in main screen against the test server's six games, shown two per row in three
 * rows: opening a game from a cell, the banner carousel's links, which pager a horizontal drag
 * moves, pull-to-refresh, search, and the offline prompt. Most tests first wait for the list to
 * fill, since the game list arrives from a background request.
 */
package fentario.h5;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.provider.Settings;
import android.support.v4.view.ViewPager;
import android.view.MenuItem;
import android.view.View;
import android.widget.ListView;
import android.widget.SearchView;
import android.widget.TextView;

import java.util.Collections;

import com.handmark.pulltorefresh.library.PullToRefreshListView;

import org.junit.Test;
import org.robolectric.annotation.Config;
import org.robolectric.fakes.RoboMenu;
import org.robolectric.shadows.ShadowDialog;

import fentario.h5.ui.MainActivity;
import fentario.h5.ui.PlayActivity;
import fentario.h5.ui.WebviewActivity;
import unnamed.GameInfo;
import unnamed.ImageDisplayHelper;
import unnamed.R;

@Config(application = SignedInApp.class)
public class MainScreenTest extends AppTest {
    private static ListView list(MainActivity main) {
        return ((PullToRefreshListView) main.findViewById(R.id.game_tab_listview)).getRefreshableView();
    }

    @Test
    public void theListShowsTheServersGamesAndACellOpensTheGame() throws Exception {
        MainActivity main = launch(MainActivity.class);
        // the prepacked list of the first run, with its images where the list looks for them
        GameInfo prepacked = new GameInfo(new org.json.JSONObject().put("avatar", "game/1001.png"));
        // A cached file path for the prepacked avatar shows its image is in place before any
        // download.
        assertNotNull(ImageDisplayHelper.getCachedFilePath(prepacked.getAvatar()));
        TextView tip = (TextView) main.findViewById(R.id.game_tab_top_toast);
        // The tip counts six games, filling the three rows checked next.
        waitUntil(() -> tip.getText().toString().equals("6 great games for you"));
        ListView list = list(main);
        assertEquals(3, list.getAdapter().getCount() - list.getHeaderViewsCount() - list.getFooterViewsCount());

        // Row 0 after the headers holds 1001 on the left and 1002 on the right.
        View row = list.getAdapter().getView(list.getHeaderViewsCount(), null, list);
        row.findViewById(R.id.game_right).performClick();
        Intent play = shadowOf(app()).getNextStartedActivity();
        assertEquals(PlayActivity.class.getName(), play.getComponent().getClassName());
        // The game travels to PlayActivity as a serialized GameInfo under EXTRA_GAME_OBJ.
        assertEquals("1002", ((GameInfo) play.getSerializableExtra("EXTRA_GAME_OBJ")).getGameId());
    }

    @Test
    public void aBannerOpensItsOwnLink() throws Exception {
        MainActivity main = launch(MainActivity.class);
        ListView list = list(main);
        // The carousel lives in the list's first header, fetched through the adapter.
        ViewPager pager = (ViewPager) list.getAdapter().getView(0, null, list).findViewById(R.id.banner_viewpager);
        waitUntil(() -> pager.getAdapter().getCount() == 3);
        // Page 1 is instantiated straight from the adapter and clicked, without swiping to it.
        View page = (View) pager.getAdapter().instantiateItem((View) pager, 1);
        page.performClick();
        Intent web = shadowOf(app()).getNextStartedActivity();
        assertEquals(WebviewActivity.class.getName(), web.getComponent().getClassName());
        // Each banner carries its own URL, here the test server's page for game 1001.
        assertEquals("https://127.0.0.1:18080/play/1001/index.html", web.getDataString());
    }

    @Test
    public void aFingerMovesTheCarouselOnTheCarouselAndTheTabsElsewhere() throws Exception {
        MainActivity main = launch(MainActivity.class);
        ViewPager tabs = (ViewPager) main.findViewById(R.id.main_viewpager);
        ViewPager carousel = (ViewPager) main.findViewById(R.id.banner_viewpager);
        waitUntil(() -> carousel.getAdapter().getCount() == 3);
        // Dragging 60% of the carousel's width leftward inside it moves the carousel one page and
        // leaves the tabs on 0, so the inner pager takes the gesture.
        drag(main, carousel, -carousel.getWidth() * 0.6f, 0, 10);
        assertEquals(1, carousel.getCurrentItem());
        assertEquals(0, tabs.getCurrentItem());
        assertTrue(main.findViewById(R.id.main_tab_game).isSelected());

        ListView list = list(main);
        waitUntil(() -> list.getChildCount() > list.getHeaderViewsCount());
        // The same drag on a game row, measured against the tab pager's width, goes to the tabs
        // and selects the second tab.
        drag(main, list.getChildAt(list.getHeaderViewsCount()), -tabs.getWidth() * 0.6f, 0, 10);
        assertEquals(1, tabs.getCurrentItem());
        assertTrue(main.findViewById(R.id.main_tab_my).isSelected());
        assertFalse(main.findViewById(R.id.main_tab_game).isSelected());
    }

    @Test
    public void aSlowPullFromTheTopRefreshesTheList() throws Exception {
        MainActivity main = launch(MainActivity.class);
        ListView list = list(main);
        waitUntil(() -> list.getAdapter().getCount() - list.getHeaderViewsCount() - list.getFooterViewsCount() == 3);
        // Counts list fetches so far so one more can be told apart from the launch's own.
        int fetched = Collections.frequency(server.requests, "WebGame/getGameList");
        // 100 px down in 25 moves: 4 px every 20 ms, about half a second, from the list's centre.
        drag(main, list, 0, 100, 25);
        // Exactly one more getGameList request is the refresh.
        waitUntil(() -> Collections.frequency(server.requests, "WebGame/getGameList") == fetched + 1);
    }

    @Test
    public void searchSuggestsWhileTypingAndShowsTheMatchesOrNone() throws Exception {
        MainActivity main = launch(MainActivity.class);
        RoboMenu menu = new RoboMenu(main);
        main.onCreateOptionsMenu(menu);
        MenuItem item = menu.findItem(R.id.main_search);
        // Expanding the search item shows the panel; collapsing it at the end hides it again.
        item.expandActionView();
        assertEquals(View.VISIBLE, main.findViewById(R.id.main_search_panel).getVisibility());
        SearchView search = (SearchView) item.getActionView();
        ListView suggest = (ListView) main.findViewById(R.id.search_suggest);
        ListView result = (ListView) main.findViewById(R.id.search_result);

        // A query typed but not submitted gives suggestions: "pa" yields two, Space Race first.
        search.setQuery("pa", false);
        waitUntil(() -> suggest.getAdapter().getCount() == 2);
        View first = suggest.getAdapter().getView(0, null, suggest);
        assertEquals("Space Race", ((TextView) first.findViewById(R.id.name)).getText().toString());

        // Submitting fills the result list instead; "star" matches one game, whose play button
        // opens PlayActivity.
        search.setQuery("star", true);
        waitUntil(() -> result.getAdapter().getCount() == 1);
        View game = result.getAdapter().getView(0, null, result);
        game.findViewById(R.id.game_play_now).performClick();
        assertEquals(PlayActivity.class.getName(), shadowOf(app()).getNextStartedActivity().getComponent().getClassName());

        // A query with no match shows the panel's empty view and leaves no results.
        search.setQuery("nothing like it", true);
        View empty = main.findViewById(R.id.main_search_panel).findViewById(R.id.empty_view);
        waitUntil(() -> empty.getVisibility() == View.VISIBLE);
        assertEquals(0, result.getAdapter().getCount());

        item.collapseActionView();
        assertEquals(View.GONE, main.findViewById(R.id.main_search_panel).getVisibility());
    }

    @Test
    public void offlineAGameNotOnTheDeviceAsksForTheNetworkSettings() throws Exception {
        MainActivity main = launch(MainActivity.class);
        ListView list = list(main);
        waitUntil(() -> list.getAdapter().getCount() - list.getHeaderViewsCount() - list.getFooterViewsCount() == 3);
        ConnectivityManager cm = (ConnectivityManager) app().getSystemService(Context.CONNECTIVITY_SERVICE);
        // With no active network the app sees itself as offline.
        shadowOf(cm).setActiveNetworkInfo(null);
        View row = list.getAdapter().getView(list.getHeaderViewsCount(), null, list);
        // Game 1001, the left cell of the first row, isn't on the device, so tapping it offline
        // shows the No network dialog rather than opening the game.
        row.findViewById(R.id.game_left).performClick();
        Dialog dialog = ShadowDialog.getLatestDialog();
        assertEquals("No network", ((TextView) dialog.findViewById(R.id.title)).getText().toString());
        // The left button sends the user to the system settings.
        dialog.findViewById(R.id.left_btn).performClick();
        assertEquals(Settings.ACTION_SETTINGS, shadowOf(app()).getNextStartedActivity().getAction());
    }
}
