/*
 * Builds and drives the game list tab: a pull-to-refresh list whose headers are a banner carousel
 * and a hot-games label, with footers from FooterViews and a tip bar that slides in and out.
 * fetchGameList and fetchBanners get this tab as their listener. onEvent handles their results
 * (131072, 131073, 131077) as well as the 2001 to 2004 messages that MessageSender posts for the
 * deferred banner click. The carousel, its adapter and the PointIndicator share the banners field
 * and the accelerated flag. The dispatcher and core-manager registrations made here are undone by
 * unregisterListeners.
 */
package unnamed;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.net.Uri;
import android.provider.Settings;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.TranslateAnimation;
import android.widget.ListView;
import android.widget.TextView;

import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.handmark.pulltorefresh.library.internal.LoadingLayout;

import java.util.Calendar;
import java.util.List;

import fentario.h5.CoreApp;
import fentario.h5.PKApp;
import fentario.h5.ui.BaseActivity;
import fentario.h5.ui.MainActivity;
import fentario.h5.ui.PKUrlHandler;
import fentario.h5.ui.PlayActivity;
import fentario.h5.ui.widget.PointIndicator;

@SuppressLint("InflateParams")
public class GameTabView implements PullToRefreshBase.OnRefreshListener2<ListView>,
        GameListAdapter.OnItemClickListener, CoreEventListener, View.OnTouchListener {
    /**
     * One dispatcher listener is shared for events 65537 and 83886081. Both registrations are
     * removed in unregisterListeners().
     */
    DispatchListener eventHandler = new GameTabEventHandler(this);
    View.OnClickListener bannerClickListener = new BannerClickListener(this);
    /**
     * Runs the hide animation. TipShowListener posts it 3 s after the show animation ends, and it
     * is removed whenever the tip is reshown or hidden.
     */
    Runnable hideTipRunnable = new ShowTipRunnable(this);

    LayoutInflater inflater;
    BaseActivity activity;
    TextView tipView;
    PullToRefreshListView gameListView;
    private GameListAdapter gameListAdapter;

    private ViewPager bannerPager;
    private PagerAdapter bannerAdapter;
    /**
     * Pixel height of the carousel, scaled from the screen width; also used as the empty view's
     * top padding.
     */
    private int bannerHeight;
    PointIndicator pointIndicator;
    private View emptyView;
    private FooterViews footerViews;

    private Animation showAnimation;
    Animation hideAnimation;

    /**
     * Shared with BannerPagerAdapter, and with BannerClickListener through page tags; may be null,
     * in which case loadBanner sends an empty sign.
     */
    BannerList banners;
    /**
     * True once the core library is present; while false, the carousel has an extra leading page,
     * so the banner index is the page minus one.
     */
    boolean accelerated;

    public GameTabView(BaseActivity context, View root, boolean firstEnter) {
        inflater = context.getLayoutInflater();
        activity = context;
        tipView = (TextView) root.findViewById(R.id.game_tab_top_toast);
        tipView.setVisibility(View.GONE);
        gameListView = (PullToRefreshListView) root.findViewById(R.id.game_tab_listview);
        gameListView.setOnRefreshListener(this);
        // The adapter starts empty; cached games are loaded into it further down.
        gameListAdapter = new GameListAdapter(context, null, this);

        View bannerView = inflater.inflate(R.layout.header_banner_game_list, null, false);
        gameListView.getRefreshableView().addHeaderView(bannerView);/*加入上面的广告图*/
        bannerPager = (ViewPager) bannerView.findViewById(R.id.banner_viewpager);/*图片列表*/
        bannerHeight = ScaleUtils.scaleHeight(context.getResources().getDisplayMetrics().widthPixels);
        pointIndicator = (PointIndicator) bannerView.findViewById(R.id.banner_point_indicator);/*广告图片数量和位置坐标*/

        // The pager's height is forced to bannerHeight, and setLayoutParams is called again so the
        // change is applied.
        bannerPager.getLayoutParams().height = bannerHeight;
        bannerPager.setLayoutParams(bannerPager.getLayoutParams());
        initBanner();

        emptyView = root.findViewById(R.id.empty_view);
        emptyView.setVisibility(View.GONE);

        View hotLabel = inflater.inflate(R.layout.header_hotgame_label, null, false);
        gameListView.getRefreshableView().addHeaderView(hotLabel);
        footerViews = new FooterViews(inflater, gameListView.getRefreshableView());

        // All headers and footers are added before setAdapter, which older ListView versions
        // require.
        gameListView.setAdapter(gameListAdapter);
        initListMode();
        initAnimations();
        long lastUpdateTime = GameListRequest.getLastUpdateTime();
        GameManager gameManager = PKApp.getCurrent().getMainModule();
        List gamesInList = gameManager.getGames();
        if (gamesInList != null)
            gameListAdapter.setData(gamesInList);
        // A list fetch starts when no update time is stored (0) or on first entry; otherwise only
        // the cached games show.
        if (lastUpdateTime == 0 || firstEnter) {
            gameManager.fetchGameList(0, 10, this);
        }
        updateLastUpdated(lastUpdateTime);

        initAnimations();
        // BannerClickListener also re-adds this listener before each deferred banner action; case
        // 2003 and unregisterListeners remove it.
        CoreApp.getInstance().getDispatcher().addListener(65537, eventHandler);

    }

    // maps a game's list category to its statistics key
    private String toSortKey(String category) {
        // Unmatched or null categories give an empty key; the comparisons accept null because the
        // literal is the receiver.
        if ("\u6700\u70ed".equals(category))
            return "hot";
        if ("\u6700\u65b0".equals(category))
            return "new";
        if ("\u63a8\u8350".equals(category))
            return "rec";
        return "";
    }

    public void refreshList() {
        Logger2.logInfo("GameTab", "refreshUI");
        // Jumps to the first row, then puts the list into its refreshing state.
        gameListView.getRefreshableView().setSelection(0);
        gameListView.setRefreshing(false);
    }

    /** A drag that starts on a banner page moves the carousel, not the main pager. */
    @Override
    public boolean onTouch(View v, MotionEvent event) {
        // Returns false so the page's own click handling still runs.
        if (event.getActionMasked() == MotionEvent.ACTION_DOWN)
            MainActivity.getViewPager((MainActivity) activity).requestDisallowInterceptTouchEvent(true);
        return false;
    }

    @Override
    public void onItemClick(GameInfo game) {
        // Statistic 7 records the game id, the play count and a short key for the recommend
        // description.
        StatLogs.logNonLogin(new StatRecord(7).
                putString("g", game.getGameId()).
                putInt("h", game.getPlayCount()).
                putString("l",toSortKey(game.getRecommendDescription())));

        // The offline dialog shows only when there is no network, no installed copy and no preload
        // zip; any one of these lets PlayActivity open.
        if (!NetworkUtils.isNetworkConnected()  && !GameManager.isGameInstalled(game) && !GameManager.hasPreloadZip(game)) {
            showNetworkAdvice(R.string.network_notice);
        } else {
            Intent intent = new Intent(activity, PlayActivity.class);
            intent.putExtra("EXTRA_GAME_OBJ", game);
            activity.startActivity(intent);
        }
    }

    private void showNetworkAdvice(int labelResId) {
        // The left button opens system settings through SettingsClickListener; no right listener
        // is set.
        ConfirmDialog2 dlg = new ConfirmDialog2.Builder(activity)
                .setTitle(labelResId)
                .setSubTitle(R.string.network_advice)
                .setLeftText(R.string.setting)
                .setRightText(R.string.got_it)
                .setLeftStyle(ConfirmDialog2.ButtonStyle.GREEN)
                .setRightStyle(ConfirmDialog2.ButtonStyle.GREY)
                .setLeftListener(new SettingsClickListener(this))
                .create();
        dlg.show();
    }

    @Override
    public void onEvent(int eventType, int event, int status, Object arg) {
        switch (eventType) {
            case 2001:
                refreshList();
                break;
            case 2002:
                activity.showProgress(activity.getString(R.string.loading_text));
                break;
            case 2003:
                // Message 2003 ends the deferred banner flow: pending 2002 and 2004 messages are
                // cancelled, so neither the spinner nor the timeout can fire late.
                MessageSender.cancel(this, 2002);
                MessageSender.cancel(this, 2004);
                activity.dismissProgress();
                if (event != 0) {
                    try {
                        // The page is read now, so the URL comes from whichever page is showing,
                        // minus one while the accelerator page exists; e.g. page 2 when
                        // unaccelerated opens banner 1. Bad indexes or null banners are caught and
                        // logged.
                        String url = ((Banner) banners.banners.get(bannerPager.getCurrentItem() - (accelerated ? 0 : 1))).getActionUrl();
                        if (url != null && url.length() > 0)
                            PKUrlHandler.handleUrl(activity, Uri.parse(url), 0);
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
                // Single-shot: BannerClickListener registers again before each deferred click.
                CoreApp.getInstance().getDispatcher().removeListener(65537, eventHandler);
                break;

            case 2004:
                activity.dismissProgress();
                break;
            case 131072:
                emptyView.setVisibility(View.GONE);

                // Event 0 replaces the adapter with a new one holding the received games; any
                // other value appends them as a further page.
                if (event == 0) {
                    List<GameInfo> games = (List<GameInfo>) arg;
                    if (!CoreUtil.isEmptyList(games)) {
                        gameListAdapter = new GameListAdapter(activity, games, this);
                        gameListView.setAdapter(gameListAdapter);
                    }
                    footerViews.showNoMore();
                    updateLastUpdated(GameListRequest.getLastUpdateTime());

                    tipView.clearAnimation();
                    tipView.removeCallbacks(hideTipRunnable);
                    gameListView.onRefreshComplete();
                    // The tip reads the count followed by the fantasy_games string, e.g. 12 games
                    // gives "12" plus that text. It then slides in, and TipShowListener schedules
                    // its hide.
                    tipView.setText(games.size() + activity.getString(R.string.fantasy_games));
                    tipView.setVisibility(View.VISIBLE);
                    tipView.startAnimation(showAnimation);
                } else {
                    List<GameInfo> games = (List<GameInfo>) arg;
                    if (CoreUtil.isEmptyList(games)) {

                        footerViews.showNoMore();

                    } else {
                        gameListAdapter.appendData(games);
                        footerViews.hideFooter();
                        // Fewer than 10 appended games is treated as the last page, so the no-more
                        // footer shows.
                        if (games.size() < 10) {

                            footerViews.showNoMore();

                        }
                    }
                    gameListView.onRefreshComplete();
                }
                break;
            case 131073:
                gameListView.onRefreshComplete();
                emptyView.setVisibility(View.GONE);
                // With event 0, an empty adapter shows the empty view below the carousel (top
                // padding bannerHeight) and, when offline, the network dialog; other values show
                // the load-fail footer.
                if (event == 0) {
                    if (gameListAdapter.isEmpty()) {
                        footerViews.hideFooter();
                        emptyView.setPadding(0, bannerHeight, 0, 0);
                        emptyView.setVisibility(View.VISIBLE);
                    }

                    if(!NetworkUtils.isNetworkConnected()){
                        showNetworkAdvice(R.string.network_cannot_update);
                    }else {
                        Logger2.logDebug("gameTab", "MSG_GAME_LIST_FAIL" + event + status + eventType + arg);
                    }
                } else {
                    footerViews.showLoadFail();
                }
                break;
            case 131077:
                BannerList newBanners = (BannerList) arg;

                // The banner set is replaced only when none is held or its sign differs; the pages
                // and indicator are refreshed either way.
                if(banners == null ){
                    banners = newBanners;
                }else if( !banners.sign.equals(newBanners.sign) ){
                    banners = newBanners;
                }
                refreshBannerIndicator();
                break;
            default:
                break;
        }
    }

    private void updateLastUpdated(long lastUpdateTime) {
        LoadingLayout headLayout = gameListView.getHeadLayout();
        LoadingLayout headgLoadingLayout = gameListView.getHeadLoadingLayout();
        // 0 clears both header labels; otherwise both get the last_update format filled with the
        // formatted date.
        if (lastUpdateTime == 0) {
            headLayout.setLastUpdatedLabel("");
            headgLoadingLayout.setLastUpdatedLabel("");
        } else {
            String lastUpdated = String.format(activity.getText(R.string.last_update).toString(), TimeUtils.formatDate(lastUpdateTime));
            headLayout.setLastUpdatedLabel(lastUpdated);
            headgLoadingLayout.setLastUpdatedLabel(lastUpdated);
        }
    }

    private void initAnimations() {
        // Show slides the tip down from one own height above into place, and hide slides it back
        // up; both take 300 ms.
        showAnimation = new TranslateAnimation(
                Animation.RELATIVE_TO_SELF, 0, Animation.RELATIVE_TO_SELF, 0,
                Animation.RELATIVE_TO_SELF, -1.0f, Animation.RELATIVE_TO_SELF, 0);
        hideAnimation = new TranslateAnimation(
                Animation.RELATIVE_TO_SELF, 0, Animation.RELATIVE_TO_SELF, 0,
                Animation.RELATIVE_TO_SELF, 0, Animation.RELATIVE_TO_SELF, -1.0f);
        showAnimation.setDuration(300);
        hideAnimation.setDuration(300);
        showAnimation.setAnimationListener(new TipShowListener(this));
        hideAnimation.setAnimationListener(new TipHideListener(this));
    }

    @Override
    public void onPullDownToRefresh(PullToRefreshBase<ListView> refreshView) {
        Logger2.logInfo("GameTab", "onRefresh");
        // Pull down repeats the initial list fetch and also requests banners again.
        CoreApp.getInstance().getMainModule().fetchGameList(0, 10, this);
        loadBanner();
    }

    @Override
    public void onPullUpToRefresh(PullToRefreshBase<ListView> refreshView) {
        // Pull up loads nothing here; the 50 ms RefreshRunnable only ends the refresh state.
        gameListView.postDelayed(new RefreshRunnable(this), 50);
    }

    private void initListMode() {
        // BOTH enables pull up as well; the foot labels are blanked so only the footer views carry
        // text.
        gameListView.setMode(PullToRefreshBase.Mode.BOTH);
        LoadingLayout footLoadingLayout = gameListView.getFootLoadingLayout();
        LoadingLayout footLayout = gameListView.getFootLayout();
        footLoadingLayout.setPullLabel("");
        footLoadingLayout.setRefreshingLabel("");
        footLoadingLayout.setReleaseLabel("");
        footLoadingLayout.reset();
        footLayout.setPullLabel("");
        footLayout.setRefreshingLabel("");
        footLayout.setReleaseLabel("");
        footLayout.reset();
    }

    private void initBanner() {
        banners = PKApp.getCurrent().getMainModule().getCachedBanners();
        bannerAdapter = new BannerPagerAdapter(this);
        // The tab listens for 83886081 only while the core library is missing, and
        // AcceleratorReadyCallback later removes that listener.
        accelerated = PKApp.getCurrent().getBrowserCoreManager().hasCoreLibrary();
        if (!accelerated) {
            BrowserCoreManager coreManager = PKApp.getCurrent().getBrowserCoreManager();
            coreManager.addListener(83886081, eventHandler);
        }
        bannerPager.setAdapter(bannerAdapter);
        bannerPager.setOnPageChangeListener(new BannerPageListener(this));
        refreshBannerIndicator();
        // Banners are requested even when cached ones exist, and loadBanner sends the cached sign.
        loadBanner();
    }

    private void loadBanner() {
        GameManager gameManager = PKApp.getCurrent().getMainModule();
        // The current sign goes with the request, or an empty string when nothing is cached.
        String gameListVersion = banners == null ? "" : banners.sign;
        gameManager.fetchBanners(gameListVersion, this);
    }

    final void refreshBannerIndicator() {
        // notify the pager adapter, then sync the indicator with its page count
        bannerAdapter.notifyDataSetChanged();
        pointIndicator.setCount(bannerAdapter.getCount());
        // The index is the pager page, not the banner index, so it counts the accelerator page.
        pointIndicator.setIndex(bannerPager.getCurrentItem());
    }

    public void unregisterListeners() {
        BrowserCoreManager coreManager = PKApp.getCurrent().getBrowserCoreManager();
        coreManager.removeListener(83886081, eventHandler);
        CoreApp.getInstance().getDispatcher().removeListener(65537, eventHandler);
    }

    public void showDailyTip() {
        Calendar calendar = Calendar.getInstance();
        // The day key joins year, zero-based month and day without separators, and is stored
        // before showing, so the tip appears at most once per key.
        String current = "" + calendar.get(Calendar.YEAR) + calendar.get(Calendar.MONTH) + calendar.get(Calendar.DAY_OF_MONTH);
        String tipid = SharedPrefs.getString(activity, "GameTab", "k_l_i_d", "");
        if (!tipid.equals(current)) {
            SharedPrefs.put(activity, "GameTab", "k_l_i_d", current);
            tipView.removeCallbacks(hideTipRunnable);
            tipView.setText(activity.getString(R.string.game_list_tip));
            tipView.setVisibility(View.VISIBLE);
            tipView.clearAnimation();
            tipView.startAnimation(showAnimation);
        }
    }

    public void hideTip() {
        // Cancels the pending hide and any running animation before hiding at once.
        tipView.removeCallbacks(hideTipRunnable);
        tipView.clearAnimation();
        tipView.setVisibility(View.GONE);
    }

    final void openSettings() {
        // Failures to start the settings screen, such as no matching activity, are logged and
        // ignored.
        try {
            Intent intent = new Intent(Settings.ACTION_SETTINGS);
            activity.startActivity(intent);
        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }
}
