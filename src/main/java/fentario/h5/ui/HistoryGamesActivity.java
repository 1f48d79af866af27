/*
 * Loads the history and the game list from the main module through loadHistory. Both answers come
 * back on loadCallback: 131074 fills the adapter and toggles the empty view, and 131076 stores the
 * favourite id set and redraws the rows. Rows read favoriteIds from the activity, so stars are
 * right whichever answer arrives first. Clearing sends a ClearHistoryRequest answered by
 * HistoryGamesCallback, and reloadFor empties the module's history and the list. The history loads
 * again when a result for request code 1 comes back.
 */
package fentario.h5.ui;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.List;
import java.util.Set;

import fentario.h5.PKApp;

import unnamed.AchievementGame;
import unnamed.ClearHistoryClickListener;
import unnamed.ClearHistoryRequest;
import unnamed.CoreEventListener;
import unnamed.DispatchListener;
import unnamed.FavoriteClickListener;
import unnamed.HistoryEventHandler;
import unnamed.HistoryGamesCallback;
import unnamed.HistoryItemClickListener;
import unnamed.ImageDisplayHelper;
import unnamed.R;
import unnamed.TimeUtils;

/**
 * The games the user played, newest first, with when each was last played. A row opens the game,
 * its star adds or removes the favourite, and "clear" empties the history here and on the server.
 */
public class HistoryGamesActivity extends BaseActivity
{
    /**
     * Caches a row's views in the row's tag, so a recycled row skips the findViewById calls.
     */
    public static class ViewHolder
    {
        public ImageView image;
        public TextView name;
        public TextView time;
        public ImageView favoriteIcon;
    }

    public class HistoryAdapter extends BaseAdapter
    {
        public final HistoryGamesActivity activity = HistoryGamesActivity.this;
        /**
         * A raw list of AchievementGame, never null, because setItems replaces null with an empty
         * list.
         */
        private List items = new ArrayList();
        private View.OnClickListener favoriteListener = new FavoriteClickListener(this);

        void setItems(List games)
        {
            // Null becomes an empty list, so getCount returns 0 and the caller can show the empty
            // view. A non-null list is held as given.
            items = games == null ? new ArrayList() : games;
            notifyDataSetChanged();
        }

        public AchievementGame getItemAt(int position)
        {
            return (AchievementGame) items.get(position);
        }

        @Override
        public int getCount()
        {
            return items.size();
        }

        @Override
        public Object getItem(int position)
        {
            return items.get(position);
        }

        @Override
        public long getItemId(int position)
        {
            // The id is the position, so ids are not stable across calls to setItems.
            return position;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent)
        {
            ViewHolder holder;
            // A row is inflated and its star listener set only when no recycled row is offered.
            if (convertView == null)
            {
                convertView = getLayoutInflater().inflate(R.layout.item_history_game, parent, false);
                holder = new ViewHolder();
                holder.image = (ImageView) convertView.findViewById(R.id.game_image);
                holder.name = (TextView) convertView.findViewById(R.id.game_name);
                holder.time = (TextView) convertView.findViewById(R.id.game_play_time);
                holder.favoriteIcon = (ImageView) convertView.findViewById(R.id.game_favorite);
                holder.favoriteIcon.setOnClickListener(favoriteListener);
                convertView.setTag(holder);
            }
            else
            {
                holder = (ViewHolder) convertView.getTag();
            }
            AchievementGame game = getItemAt(position);
            holder.name.setText(game.getName());
            holder.time.setText(TimeUtils.formatTimeString(game.getLatestPlayTs()));
            // The tag is reset on every bind, because a recycled row would otherwise keep the game
            // of its earlier position.
            holder.favoriteIcon.setTag(game);
            // The star stays unselected while favoriteIds is still null, that is, before the
            // 131076 answer.
            holder.favoriteIcon.setSelected(favoriteIds != null && favoriteIds.contains(game.getGameId()));
            ImageDisplayHelper.displayImage(holder.image, game.getAvatar(), R.drawable.pic_default);
            return convertView;
        }
    }

    private HistoryAdapter adapter = new HistoryAdapter();
    private ListView listView;
    private View emptyView;
    /**
     * Null until the 131076 answer arrives; setFavoriteIds may also replace it from outside.
     */
    private Set favoriteIds;
    private DispatchListener eventHandler = new HistoryEventHandler(this);
    private CoreEventListener loadCallback = new CoreEventListener()
    {
        @Override
        public void onEvent(int what, int arg1, int arg2, Object obj)
        {
            if (what == 131074)
            {
                adapter.setItems((List) obj);
                // A null or empty answer shows the empty view, and any game hides it.
                emptyView.setVisibility(adapter.isEmpty() ? View.VISIBLE : View.GONE);
            }
            else if (what == 131076)
            {
                favoriteIds = (Set) obj;
                adapter.notifyDataSetChanged();
            }
        }
    };

    public static HistoryAdapter getAdapter(HistoryGamesActivity activity)
    {
        return activity.adapter;
    }

    public static ListView getListView(HistoryGamesActivity activity)
    {
        return activity.listView;
    }

    public static Set getFavoriteIds(HistoryGamesActivity activity)
    {
        return activity.favoriteIds;
    }

    public static void setFavoriteIds(HistoryGamesActivity activity, Set ids)
    {
        activity.favoriteIds = ids;
    }

    /** Asks the server to clear the history; the answer comes to HistoryGamesCallback. */
    public static void loadHistoryFor(HistoryGamesActivity activity)
    {
        new ClearHistoryRequest(new HistoryGamesCallback(activity)).scheduleAfter(20000);
    }

    /** The server has cleared the history: clears it here too. */
    public static void reloadFor(HistoryGamesActivity activity)
    {
        PKApp.getCurrent().getMainModule().clearHistory();
        // Passing null empties the adapter through setItems and shows the empty view, without
        // asking the module again.
        activity.loadCallback.onEvent(131074, 0, 0, null);
    }

    private void loadHistory()
    {
        // Both calls answer on loadCallback, the history with 131074 and the favourites with
        // 131076.
        PKApp.getCurrent().getMainModule().fetchHistories(0, 50, loadCallback);
        PKApp.getCurrent().getMainModule().fetchAllGames(loadCallback);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.page_history);
        getActionBar().setDisplayHomeAsUpEnabled(true);
        listView = (ListView) findViewById(R.id.history_list);
        emptyView = findViewById(R.id.empty_view);
        listView.setAdapter(adapter);
        listView.setOnItemClickListener(new HistoryItemClickListener(this));
        findViewById(R.id.history_clear).setOnClickListener(new ClearHistoryClickListener(this));
        // Registered here for 131077 and removed in onDestroy.
        PKApp.getCurrent().getMainModule().addListener(131077, eventHandler);
        loadHistory();
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data)
    {
        super.onActivityResult(requestCode, resultCode, data);
        // Only a result for request code 1 reloads the list; other results leave it as it is.
        if (requestCode == 1)
        {
            loadHistory();
        }
    }

    @Override
    protected void onDestroy()
    {
        super.onDestroy();
        PKApp.getCurrent().getMainModule().removeListener(eventHandler);
    }
}
