/*
 * Builds two pages from layouts and wraps them in GameTabView and MyTab. A TwoPageAdapter shows
 * them in the pager, game page first. One TabToggleListener serves both tab headers and the
 * indicator. messageListener is registered for the game events and for 65537 on the app
 * dispatcher, and upgradeListener for 33554433. onDestroy undoes these registrations, and the
 * static getters hand the private views and helpers to other classes.
 */
package fentario.h5.ui;

import android.net.Uri;
import android.os.Bundle;
import android.support.v4.view.ViewPager;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.SearchView;

import fentario.h5.PKApp;
import fentario.h5.ui.widget.LineViewpagerIndicator;

import unnamed.CollapseMenuCallback;
import unnamed.CoreEventListener;
import unnamed.DispatchListener;
import unnamed.GameManager;
import unnamed.GameTabView;
import unnamed.MainMessageCallback;
import unnamed.MainUiDispatcher;
import unnamed.MenuItemHelper;
import unnamed.MyTab;
import unnamed.R;
import unnamed.SearchController;
import unnamed.SearchMenuListener;
import unnamed.SearchQueryListener;
import unnamed.ServerConfig;
import unnamed.TabToggleListener;
import unnamed.TwoPageAdapter;

/**
 * The main screen: the game list and the user's own page in two tabs, and search in the action
 * bar. It shows the upgrade dialog when a new version is announced or already pending.
 */
public class MainActivity extends BaseActivity
{
    /**
     * Each id here is registered for messageListener in onCreate. onDestroy removes that listener
     * with a single call rather than one per id.
     */
    private static final int[] GAME_EVENTS = {131073, 131074, 131075, 131076, 131077};

    private CoreEventListener requestCallback = new MainMessageCallback(this);
    private DispatchListener messageListener = new MainUiDispatcher(this);
    /**
     * The upgrade announcement may arrive on any thread, so the dialog is shown from the UI
     * thread.
     */
    private DispatchListener upgradeListener = new DispatchListener()
    {
        @Override
        public void onDispatch(Object sender, int id, Object... args)
        {
            runOnUiThread(new Runnable()
            {
                @Override
                public void run()
                {
                    PKApp.getUpgradePresenterOf(PKApp.getCurrent()).showUpgradeDialog(MainActivity.this);
                }
            });
        }
    };
    private GameTabView gameTabView;
    private MyTab myTabHelper;
    private SearchController searchHelper;
    private View gameTab;
    private View myTab;
    private ViewPager viewPager;

    public static CoreEventListener getRequestCallback(MainActivity activity)
    {
        return activity.requestCallback;
    }

    public static DispatchListener getMessageListener(MainActivity activity)
    {
        return activity.messageListener;
    }

    public static MyTab getMyTabHelper(MainActivity activity)
    {
        return activity.myTabHelper;
    }

    public static SearchController getSearchHelper(MainActivity activity)
    {
        return activity.searchHelper;
    }

    public static View getGameTab(MainActivity activity)
    {
        return activity.gameTab;
    }

    public static View getMyTab(MainActivity activity)
    {
        return activity.myTab;
    }

    public static ViewPager getViewPager(MainActivity activity)
    {
        return activity.viewPager;
    }

    /** The heroes' page of the game site. */
    public static void openHeroPageFor(MainActivity activity)
    {
        // The URL is the game-play domain with "pkhero" appended directly, so the domain string
        // has to carry its own trailing separator.
        PKUrlHandler.handleUrl(activity, Uri.parse(ServerConfig.getGamePlayDomain() + "pkhero"), 0);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.page_main);
        View gameView = getLayoutInflater().inflate(R.layout.page_game_tab, null);
        View myView = getLayoutInflater().inflate(R.layout.page_my_tab, null);
        // The game tab is told whether the screen was started with EXTRA_INT_FROM set to 1; a
        // missing extra reads as 0.
        gameTabView = new GameTabView(this, gameView, getIntent().getIntExtra("EXTRA_INT_FROM", 0) == 1);
        myTabHelper = new MyTab(this, myView);
        searchHelper = new SearchController(this, (FrameLayout) findViewById(R.id.main_search_panel));

        viewPager = (ViewPager) findViewById(R.id.main_viewpager);
        viewPager.setAdapter(new TwoPageAdapter(this, gameView, myView));
        gameTab = findViewById(R.id.main_tab_game);
        myTab = findViewById(R.id.main_tab_my);
        TabToggleListener tabListener = new TabToggleListener(this);
        gameTab.setOnClickListener(tabListener);
        myTab.setOnClickListener(tabListener);
        // The game tab starts selected to match the pager's first page.
        gameTab.setSelected(true);
        LineViewpagerIndicator indicator = (LineViewpagerIndicator) findViewById(R.id.main_indicator);
        // This is half the screen width, one share per tab: on a display 1080 pixels wide the line
        // is 540 pixels.
        indicator.setLineWidth(getResources().getDisplayMetrics().widthPixels / 2);
        indicator.setSeletedColor(getResources().getColor(R.color.text_normal));
        indicator.setViewPager(viewPager, tabListener);

        GameManager gameManager = PKApp.getCurrent().getMainModule();
        for (int id : GAME_EVENTS)
        {
            gameManager.addListener(id, messageListener);
        }
        // 65537 is the id AccountLoginManager fires with 1 or 0 after a sign-in.
        PKApp.getCurrent().getDispatcher().addListener(65537, messageListener);
        PKApp.getUpgradePresenterOf(PKApp.getCurrent()).addListener(33554433, upgradeListener);
        // an offer that arrived during the splash, before this screen listened
        PKApp.getUpgradePresenterOf(PKApp.getCurrent()).showUpgradeDialog(this);
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu)
    {
        getMenuInflater().inflate(R.menu.main, menu);
        MenuItem searchItem = menu.findItem(R.id.main_search);
        // The search box lives in the action bar item. Query text goes to SearchQueryListener, and
        // expanding or collapsing the item goes to SearchMenuListener.
        SearchView searchView = (SearchView) searchItem.getActionView();
        searchView.setOnQueryTextListener(new SearchQueryListener(this));
        MenuItemHelper.setOnActionExpandListener(searchItem, new SearchMenuListener(this, searchView));
        // The search panel's close callback is built on this menu item, which ties the panel's
        // closing to the item.
        searchHelper.setCloseCallback(new CollapseMenuCallback(this, searchItem));
        return true;
    }

    @Override
    protected void onDestroy()
    {
        super.onDestroy();
        // The helpers drop their own listeners first, and then the screen drops the ones it
        // registered in onCreate.
        gameTabView.unregisterListeners();
        myTabHelper.unregisterListener();
        PKApp.getCurrent().getMainModule().removeListener(messageListener);
        PKApp.getUpgradePresenterOf(PKApp.getCurrent()).removeListener(upgradeListener);
    }
}
