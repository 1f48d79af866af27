/*
 * Swipe-menu list adapter for favorite games. Each row has a content view (cover, name and
 * description of an AchievementGame) and a menu view. The menu's delete and share buttons carry
 * the row's game as their tag, and their click listeners read that tag and forward it to the
 * FavorMenuListener. The list is held by reference, and setGames and removeGame refresh the view
 * through notifyDataSetChanged.
 */
package unnamed;

import android.annotation.SuppressLint;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import java.util.Iterator;
import java.util.List;

import fentario.h5.ui.widget.SwipeMenuAdapter;

@SuppressWarnings("unchecked")
public class FavorGameAdapter extends SwipeMenuAdapter {

    /**
     * Held by reference and changed in place by removeGame; getCount and findGame treat null as
     * empty.
     */
    List games;
    FavorMenuListener itemListener;

    public FavorGameAdapter(ListView listView, LayoutInflater layoutInflater, int swipeMenuResId, List appListInfo) {
        super(listView, layoutInflater, swipeMenuResId);
        this.games = appListInfo;
    }

    public void setItemListener(FavorMenuListener itemListener) {
        this.itemListener = itemListener;
    }

    @Override
    public int getCount() {
        return (games == null) ? 0 : (games.size());
    }

    @Override
    public Object getItem(int position) {
        return getGame(position);
    }

    @Override
    public long getItemId(int position) {
        // Every row reports id 0, so ids cannot tell rows apart.
        return 0;
    }

    @Override
    @SuppressLint("InflateParams")
    public View getMenuView(int position, View convertView, ViewGroup parent) {
        MenuHolder holder;
        // Inflates once per recycled view and caches both buttons in a MenuHolder tag; reused
        // views skip the lookups.
        if (convertView == null) {
            holder = new MenuHolder();
            convertView = mLayoutInflater.inflate(R.layout.item_favor_game_menu, null);
            holder.deleteButton = (ImageView) convertView.findViewById(R.id.delete);
            holder.shareButton = (ImageView) convertView.findViewById(R.id.share);
            convertView.setTag(holder);
        } else {
            holder = (MenuHolder) convertView.getTag();
        }
        GameInfo gameInfo = (GameInfo) games.get(position);
        holder.deleteButton.setTag(gameInfo);
        holder.shareButton.setTag(gameInfo);
        // New listeners are attached on every bind, and they read the game from the button tag set
        // just above, so a recycled view never acts on its previous row.
        holder.deleteButton.setOnClickListener(new DeleteClickListener(this));
        holder.shareButton.setOnClickListener(new ShareClickListener(this));
        return convertView;
    }

    @SuppressLint("InflateParams")
    @Override
    public View getContentView(int position, View contentView, ViewGroup parent) {
        ContentHolder holder;
        if (contentView == null) {
            contentView = mLayoutInflater.inflate(R.layout.item_favor_game_content, null);
            holder = new ContentHolder();
            holder.cover = (ImageView) contentView.findViewById(R.id.favor_game_image);
            holder.title = (TextView) contentView.findViewById(R.id.favor_game_name);
            holder.score = (TextView) contentView.findViewById(R.id.favor_game_glory);
            contentView.setTag(holder);
        } else {
            holder = (ContentHolder) contentView.getTag();
        }
        AchievementGame data = getGame(position);
        ImageDisplayHelper.displayImage(holder.cover, data.getAvatar(), R.drawable.pic_default_banner);
        holder.title.setText(data.getName());
        holder.score.setText(data.getDescription());
        return contentView;
    }

    public AchievementGame getGame(int position) {
        // Out-of-range positions return null instead of throwing; e.g. position 5 in a 5-item list
        // gives null.
        if (position < 0 || position >= games.size()) {
            return null;
        }
        return (AchievementGame) games.get(position);
    }

    public AchievementGame findGame(String gameId) {
        if (games != null) {
            for (Object item : games) {
                AchievementGame game = (AchievementGame) item;
                // TextUtils.equals also matches two nulls, so a null id finds the first game that
                // has no id.
                if (TextUtils.equals(gameId, game.getGameId())) {
                    return game;
                }
            }
        }
        return null;
    }

    public void setGames(List appList) {
        this.games = appList;
        notifyDataSetChanged();
    }

    public void removeGame(String delete) {
        if (games != null) {
            for (Iterator iterator = games.iterator(); iterator.hasNext(); ) {
                AchievementGame game = (AchievementGame) iterator.next();
                // Removes only the first match; the adapter is notified even when nothing matched
                // or the list is null.
                if (game.getGameId().equals(delete)) {
                    iterator.remove();
                    break;
                }
            }
        }
        notifyDataSetChanged();
    }

    /**
     * Callbacks for the swipe-menu buttons; the game passed is the one bound to that row.
     */
    public interface FavorMenuListener {
        void onDeleteClick(GameInfo gameInfo);

        void onShareClick(GameInfo gameInfo);
    }

    class ContentHolder {
        ImageView cover;
        TextView title;
        TextView score;
    }

    class MenuHolder {
        ImageView deleteButton;
        ImageView shareButton;
    }
}
