/*
 * Builds and drives the tab of favourite games: a list whose header holds the profile, a login
 * button and four recent-game icons, plus a footer and a separate empty view. The constructor
 * wires the views and asks the main module for favourites and history, and both answers arrive in
 * onEvent as 131075 and 131074. Dispatcher event 65537 leads through MyTabNotifyListener to
 * message 100, which reloads the profile and both lists. The helper listeners reach back into
 * activity, listView and adapter. unregisterListener is the only place that removes the dispatcher
 * registration.
 */
package unnamed;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import java.util.List;

import fentario.h5.CoreApp;
import fentario.h5.ui.BaseActivity;
import fentario.h5.ui.UserProfileActivity;
import fentario.h5.ui.WelcomeActivity;
import fentario.h5.ui.widget.CircleImageView;

@SuppressLint("InflateParams")
public class MyTab implements View.OnClickListener, CoreEventListener {

    /**
     * These fields are package-visible so the helper listeners can read them; adapter is replaced
     * whenever a non-empty favourites list arrives.
     */
    BaseActivity activity;
    ListView listView;
    FavorGameAdapter adapter;

    private LayoutInflater inflater;
    private List historyGames;
    private View footerContent;
    private CircleImageView avatarView;
    private View loginView;
    private View emptyView;

    private ImageView[] historyImages = new ImageView[4];
    private TextView nameView;
    private View historyTitleLayout;
    private View historyImageLayout;
    private TextView aboutText;
    /**
     * Height given to each history icon, kept so that showEmptyView can push the empty view below
     * the icon row.
     */
    private int imageHeight;
    private View userProfileView;

    private DispatchListener eventListener = new MyTabNotifyListener(this);
    private FavorGameAdapter.FavorMenuListener favorMenuListener = new MyTabGameActionListener(this);
    private View.OnClickListener imageClickListener = new HistoryImageClickListener(this);

    public MyTab(BaseActivity activity, View myTabView) {
        this.activity = activity;
        this.inflater = activity.getLayoutInflater();
        listView = (ListView) myTabView.findViewById(R.id.my_tab_listview);
        View header = inflater.inflate(R.layout.header_my_game_history, null, false);
        historyTitleLayout = header.findViewById(R.id.history_title_layout);
        userProfileView = header.findViewById(R.id.user_profile);
        loginView = header.findViewById(R.id.login);
        avatarView = (CircleImageView) header.findViewById(R.id.avatar);
        nameView = (TextView) header.findViewById(R.id.name);

        historyImageLayout = header.findViewById(R.id.history_image_layout);
        historyImageLayout.setVisibility(View.VISIBLE);
        historyImages[0] = (ImageView) header.findViewById(R.id.history_image_0);
        historyImages[1] = (ImageView) header.findViewById(R.id.history_image_1);
        historyImages[2] = (ImageView) header.findViewById(R.id.history_image_2);
        historyImages[3] = (ImageView) header.findViewById(R.id.history_image_3);

        emptyView = myTabView.findViewById(R.id.empty_view);
        // Stays INVISIBLE rather than VISIBLE until a result arrives, so refreshHistory does not
        // recompute its padding yet.
        emptyView.setVisibility(View.INVISIBLE);
        // Tile width is the screen width minus two outer margins and three gaps between the four
        // icons, split four ways and then scaled; for example, 1080 - 2×30 - 3×20 = 960, giving
        // 240 before scaling.
        DisplayMetrics metrics = activity.getResources().getDisplayMetrics();
        int eachWidth = metrics.widthPixels;
        eachWidth = eachWidth - activity.getResources().getDimensionPixelOffset(R.dimen.history_quick_margin) * 2;
        eachWidth = eachWidth - activity.getResources().getDimensionPixelOffset(R.dimen.history_quick_gap) * 3;
        eachWidth = eachWidth / 4;
        eachWidth = ScaleUtils.scaleWidth(eachWidth);

        imageHeight = eachWidth;
        for (ImageView imageNemo : historyImages) {
            imageNemo.setOnClickListener(imageClickListener);
            ViewGroup.LayoutParams lParams = imageNemo.getLayoutParams();
            lParams.height = eachWidth;
        }

        // The header is added as not selectable, but it still counts as a list position, which is
        // why GameItemClickListener subtracts the header count.
        listView.addHeaderView(header, null, false);
        historyTitleLayout.setOnClickListener(new HistoryOpenListener(this, activity));
        userProfileView.setOnClickListener(this);
        loginView.setOnClickListener(this);

        View footer = inflater.inflate(R.layout.footer_no_more_game, null, false);
        footerContent = footer.findViewById(R.id.footer_no_more_game_content);
        footerContent.setVisibility(View.GONE);
        listView.addFooterView(footer, null, false);
        // Starts empty; case 131075 of onEvent supplies the real list.
        adapter = new FavorGameAdapter(listView, inflater, 0, null);
        listView.setAdapter(adapter);

        adapter.setItemListener(favorMenuListener);
        listView.setOnItemClickListener(new GameItemClickListener(this));

        aboutText = (TextView) myTabView.findViewById(R.id.my_tab_about_text);
        myTabView.findViewById(R.id.my_tab_about).setOnClickListener(new AboutClickListener(this, activity));
        aboutText.setText(activity.getString(R.string.about));

        // History is capped at 4 to match the four icon slots. Both results come back through
        // onEvent.
        CoreApp.getInstance().getMainModule().fetchGamesByType(null, 10000, this);
        CoreApp.getInstance().getMainModule().fetchHistories(0, 4, this);
        updateProfile();
        // Registered for the life of the tab; unregisterListener removes this same listener
        // instance.
        CoreApp.getInstance().getDispatcher().addListener(65537, eventListener);

    }

    /**
     * Shows up to four history icons from historyGames, or hides the whole row when the list is
     * null or empty.
     */
    private void refreshHistory() {
        if (CoreUtil.isEmptyList(historyGames)) {
            historyImageLayout.setVisibility(View.GONE);
        } else {
            historyImageLayout.setVisibility(View.VISIBLE);
            // The slots are indexed directly, so the list must hold at most four games, the count
            // that fetchHistories asks for.
            int len = historyGames.size();
            for (int i = 0; i < len; ++i) {
                AchievementGame game = (AchievementGame) historyGames.get(i);
                historyImages[i].setTag(game);
                historyImages[i].setVisibility(View.VISIBLE);
                ImageDisplayHelper.displayImage(historyImages[i], game.getAvatar(), R.drawable.pic_default);
            }
            // Unused slots stay INVISIBLE so the row keeps its spacing, and their null tag makes
            // HistoryImageClickListener ignore taps.
            for (int i = len; i < 4; ++i) {
                historyImages[i].setTag(null);
                historyImages[i].setVisibility(View.INVISIBLE);
            }
        }
        // The empty view's padding depends on whether the icon row is visible, so it is recomputed
        // after the row changes.
        if (emptyView.getVisibility() == View.VISIBLE) {
            showEmptyView();
        }
    }

    /**
     * Hides the footer and shows the empty view. Its top padding is 203 dp in pixels, plus
     * imageHeight while the history row shows; if the dp part is 609 px and the icons are 240 px,
     * the padding is 849 px.
     */
    final void showEmptyView() {
        hideFooter();
        emptyView.setVisibility(View.VISIBLE);
        int gap = TimeUtils.dpToPx(185 + 18);
        Logger2.logInfo("MyTab", "gap = " + gap);
        if (historyImageLayout.getVisibility() == View.VISIBLE) {
            gap += imageHeight;
        }
        Logger2.logInfo("MyTab", "paddingTop = " + gap);
        Logger2.logInfo("MyTab", "mProfileLayout.getMeasuredHeight() = " + userProfileView.getMeasuredHeight());
        emptyView.setPadding(0, gap, 0, 0);
    }

    /**
     * Reads the stored user config, and with none the header keeps its current content. A device
     * (guest) login shows the login button, and an empty avatar URL leaves the current image in
     * place.
     */
    private void updateProfile() {
        UserInfo profile = CoreAppSetup.getConfig();
        if (null != profile) {
            boolean isGuest = CoreAppSetup.isDeviceLogin();
            if (isGuest) {
                loginView.setVisibility(View.VISIBLE);
            } else {
                loginView.setVisibility(View.GONE);
            }
            if (!TimeUtils.isNullOrEmpty(profile.getAvatar())) {
                ImageDisplayHelper.displayImage(avatarView, profile.getAvatar(), R.drawable.bg_avatar_normal);
            }
            nameView.setText(profile.getName());
        }
    }

    /**
     * Re-fetches the favourites list; the result returns through onEvent as 131075 and rebuilds
     * the adapter.
     */
    public void requestUserInfo() {
        CoreApp.getInstance().getMainModule().fetchGamesByType(null, 10000, this);
    }

    @Override
    public void onEvent(int msg, int arg1, int arg2, Object data) {
        Logger2.logInfo("MyTab", "HandleTask msg = " + msg);
        switch (msg) {
            case 131074: {
                historyGames = (List) data;
                refreshHistory();
                break;
            }
            case 100: {
                // The profile is updated first, then history (131074) and favourites (131075) are
                // requested again.
                updateProfile();
                requestGames();
                requestUserInfo();
                break;
            }
            case 131075:
                List games = (List) data;
                // A null or empty list shows the empty view and clears the current adapter instead
                // of replacing it.
                if (CoreUtil.isEmptyList(games)) {
                    Logger2.logInfo("MyTab", "HandleTask games IsNullOrEmpty ");
                    showEmptyView();
                    adapter.setGames((List<AchievementGame>) null);
                } else {
                    emptyView.setVisibility(View.GONE);
                    showFooter();
                    // A new adapter is built rather than the old one being updated, and the menu
                    // listener must be set on it again; the field now points the helper listeners
                    // at it.
                    adapter = new FavorGameAdapter(listView, inflater, 0, games);
                    adapter.setItemListener(favorMenuListener);
                    listView.setAdapter(adapter);
                }
                break;
        }
    }

    /**
     * Copies the highest stored score into the matching list entry and redraws the list. When the
     * game is not in the list, the favourites are fetched again instead.
     */
    public void refreshGameScore(String gameId) {
        AchievementGame game = adapter.findGame(gameId);
        if (null != game) {
            AchievementRecord record = CoreApp.getInstance().getMainModule().getHighestScore(gameId);
            if (null != record) {
                game.setAchievementData(record.getAchievementData());
                game.setAchievementDisplay(record.getAchievementDisplay());
            }
            adapter.notifyDataSetChanged();
        } else {
            requestUserInfo();
        }
    }

    /**
     * Copies the new data into the favourites entry and into the first matching history entry, and
     * redraws each place that changed.
     */
    public void onGameUpdated(GameInfo game) {
        AchievementGame gameItem = adapter.findGame(game.getGameId());
        if (null != gameItem) {
            gameItem.copyFrom(game); // update entity
            adapter.notifyDataSetChanged();
        }
        if (null != historyGames) {
            int len = historyGames.size();
            for (int i = 0; i < len; ++i) {
                if (TextUtils.equals(((AchievementGame) historyGames.get(i)).getGameId(), game.getGameId())) {
                    ((AchievementGame) historyGames.get(i)).copyFrom(game); // update entity
                    refreshHistory();
                    break;
                }
            }
        }
    }

    /**
     * Re-fetches the four most recent games; the result returns as 131074.
     */
    public void requestGames() {
        CoreApp.getInstance().getMainModule().fetchHistories(0, 4, this);
    }

    /**
     * Removes the game from the list only; unlike DeleteConfirmListener, it neither unfavours the
     * game nor logs anything.
     */
    public void onGameRemoved(String gameId) {
        adapter.removeGame(gameId); // update the list
        if (adapter.isEmpty()) {
            showEmptyView();
        }
    }

    public void showFooter() {
        footerContent.setVisibility(View.VISIBLE);
    }

    public void hideFooter() {
        footerContent.setVisibility(View.GONE);
    }

    public void unregisterListener() {
        CoreApp.getInstance().getDispatcher().removeListener(65537, eventListener);
    }

    /**
     * The login button opens WelcomeActivity in a new task with extra m set to 2, and the profile
     * area opens UserProfileActivity; other view ids are ignored.
     */
    @Override
    public void onClick(View view) {
        int res = view.getId();
        if (res == R.id.login) {
            Intent intent = new Intent(activity, WelcomeActivity.class);
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            intent.putExtra("m", 2);
            activity.startActivity(intent);
        } else if (res == R.id.user_profile) {
            activity.startActivity(new Intent(activity, UserProfileActivity.class));
        }
    }
}
