/*
 * Shows a list of GameInfo entries two per row: row n holds items 2n and 2n+1, and an odd last
 * item leaves the right half hidden. Each half shows a name, a formatted play count, an avatar and
 * an optional corner mark. Each half also carries its GameInfo as the view tag, so the shared
 * ItemClickListener can pass it to the OnItemClickListener. Cover height is computed once from the
 * screen width and applied when a row is inflated.
 */
package unnamed;

import android.app.Activity;
import android.content.res.Resources;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.List;


public class GameListAdapter extends BaseAdapter {
    /**
     * Cached view lookups for one two-column row, stored as the row's tag so recycled rows skip
     * findViewById.
     */
    static class ViewHolder {
        LinearLayout leftContainer;
        LinearLayout rightContainer;
        ImageView leftImage;
        ImageView rightImage;
        TextView leftName;
        TextView rightName;
        TextView leftPlayCount;
        TextView rightPlayCount;
        ImageView leftLabel;
        ImageView rightLabel;
    }

    /**
     * Index 0 holds 0, meaning no corner mark; getView clears the label image in that case.
     */
    private static final int[] CORNER_MARK_RES = {0, R.drawable.cornermark_hot, R.drawable.cornermark_new,
        R.drawable.cornermark_recommend};

    /**
     * Maps the recommend description to a drawable: the three known labels pick the hot, new and
     * recommend marks in that order, and any other text gives 0. The literal is the receiver of
     * equals, so a null label gives 0 rather than throwing.
     */
    private int cornerMarkResource(String label) {
        int res = CORNER_MARK_RES[0];
        if ("最热".equals(label)) {
            res = CORNER_MARK_RES[1];
        } else if ("最新".equals(label)) {
            res = CORNER_MARK_RES[2];
        } else if ("推荐".equals(label)) {
            res = CORNER_MARK_RES[3];
        }
        return res;
    }

    /**
     * Integer division truncates. Example: 250000000 gives "2+亿人玩过", 123456 gives "12+万人玩过", and
     * 5000 gives "5000人玩过". Exactly 100000 stays raw, and exactly 100000000 takes the second
     * branch as "10000+万人玩过".
     */
    private CharSequence formatPlayCount(int playCount) {
        CharSequence result;

        if (playCount > 100000000) {
            result = "" + playCount / 100000000 + "+亿人玩过";
        } else if (playCount > 100000) {
            result = "" + playCount / 10000 + "+万人玩过";
        } else {
            result = "" + playCount + "人玩过";
        }

        return result;
    }

    /**
     * Holds the list passed to the constructor or setData as is; appendData adds into it, so that
     * list must support addAll.
     */
    private List items;
    /**
     * Read by ItemClickListener; when null, clicks are ignored.
     */
    OnItemClickListener listener;
    private int coverHeight;
    private LayoutInflater inflater;
    /**
     * One listener shared by both halves of every row; it reads the GameInfo from the clicked
     * view's tag.
     */
    private View.OnClickListener itemClickListener = new ItemClickListener(this);

    public GameListAdapter(Activity activity, List list, OnItemClickListener onItemClickListener) {
        this.items = list;
        this.inflater = activity.getLayoutInflater();
        this.listener = onItemClickListener;
        Resources rs = activity.getResources();
        // Each column gets half of what the screen width leaves after the gap. Example: 1080 px
        // with a 30 px gap gives 525 px, which ScaleUtils.scaleWidth turns into the cover height.
        int screenWidth = rs.getDisplayMetrics().widthPixels;
        int blankWidth = rs.getDimensionPixelOffset(R.dimen.game_list_blank_gap);
        int totalWidth = screenWidth - blankWidth;
        int scaledWidth = totalWidth / 2;
        this.coverHeight = ScaleUtils.scaleWidth(scaledWidth);
    }

    /**
     * Replaces the list reference; passing null makes getCount return 0.
     */
    public void setData(List list) {
        this.items = list;
        notifyDataSetChanged();
    }

    /**
     * A null current list is replaced by a copy of the argument, so in that case later appends do
     * not touch the caller's list.
     */
    public void appendData(List list) {
        if (this.items == null) {
            this.items = new ArrayList(list);
        } else {
            this.items.addAll(list);
        }
        notifyDataSetChanged();
    }

    @Override
    public int getCount() {
        int count;
        if (this.items == null) {
            count = 0;
        } else {
            int size = this.items.size();
            // Rounds up so an odd last item gets its own row: 5 items give 3 rows, 4 give 2.
            count = (size + 1) / 2;
        }
        return count;
    }

    @Override
    public Object getItem(int position) {
        // Rows hold two items, so no single item is returned for a position; clicks reach games
        // through the view tags instead.
        return null;
    }

    @Override
    public long getItemId(int position) {
        return 0;
    }

    @Override
    public View getView(int position, View view, ViewGroup viewGroup) {
        GameInfo gameInfo;
        ViewHolder viewHolder;
        View row;
        if (view == null) {
            row = this.inflater.inflate(R.layout.item_game_two_column, null, false);
            viewHolder = new ViewHolder();
            viewHolder.leftContainer = (LinearLayout) row.findViewById(R.id.game_left);
            viewHolder.rightContainer = (LinearLayout) row.findViewById(R.id.game_right);
            // The first child of each half is sized to coverHeight only at inflation, since
            // recycled rows keep the size.
            ViewGroup.LayoutParams layoutParams = viewHolder.leftContainer.getChildAt(0).getLayoutParams();
            layoutParams.height = this.coverHeight;
            viewHolder.rightContainer.getChildAt(0).getLayoutParams().height = this.coverHeight;
            viewHolder.leftContainer.setOnClickListener(itemClickListener);
            viewHolder.rightContainer.setOnClickListener(itemClickListener);
            viewHolder.leftName = (TextView) row.findViewById(R.id.game_left_name);
            viewHolder.leftImage = (ImageView) row.findViewById(R.id.game_left_image);
            viewHolder.leftPlayCount = (TextView) row.findViewById(R.id.game_left_play_count);
            viewHolder.leftLabel = (ImageView) row.findViewById(R.id.game_left_label);
            viewHolder.rightName = (TextView) row.findViewById(R.id.game_right_name);
            viewHolder.rightImage = (ImageView) row.findViewById(R.id.game_right_image);
            viewHolder.rightPlayCount = (TextView) row.findViewById(R.id.game_right_play_count);
            viewHolder.rightLabel = (ImageView) row.findViewById(R.id.game_right_label);
            row.setTag(viewHolder);
        } else {
            row = view;
            viewHolder = (ViewHolder) view.getTag();
        }
        int first, last;
        first = position * 2;
        // Index 2*position is always in range because getCount rounds up; for example, position 2
        // of 5 items reads index 4.
        gameInfo = (GameInfo) this.items.get(first);
        viewHolder.leftName.setText(gameInfo.getName());
        viewHolder.leftPlayCount.setText(formatPlayCount(gameInfo.getPlayCount()));
        // Avatars starting with "assets" go through displayImageRaw, and any other value through
        // displayImage, both with pic_default as the placeholder. getAvatar must not return null
        // here.
        if (gameInfo.getAvatar().startsWith("assets")) {
            ImageDisplayHelper.displayImageRaw(viewHolder.leftImage, gameInfo.getAvatar(), R.drawable.pic_default);
        } else {
            ImageDisplayHelper.displayImage(viewHolder.leftImage, gameInfo.getAvatar(), R.drawable.pic_default);
        }
        int leftLabelResId = cornerMarkResource(gameInfo.getRecommendDescription());
        // A 0 resource clears the image so a recycled row does not keep the previous game's mark.
        if (leftLabelResId == 0) {
            viewHolder.leftLabel.setImageDrawable(null);
        } else {
            viewHolder.leftLabel.setImageResource(leftLabelResId);
        }
        viewHolder.leftContainer.setTag(gameInfo);
        first = 1 + position * 2;
        // The right item exists only when 2*position+1 is below the size; in the last row of 5
        // items, index 5 is missing.
        if (first < this.items.size()) {
            last = first;
            gameInfo = (GameInfo) this.items.get(last);
        } else {
            gameInfo = null;
        }
        if (gameInfo == null) {
            // INVISIBLE keeps the right half's space in the layout.
            viewHolder.rightContainer.setVisibility(View.INVISIBLE);
        } else {
            viewHolder.rightContainer.setVisibility(View.VISIBLE);
            viewHolder.rightName.setText(gameInfo.getName());
            viewHolder.rightPlayCount.setText(formatPlayCount(gameInfo.getPlayCount()));
            if (gameInfo.getAvatar().startsWith("assets")) {
                ImageDisplayHelper.displayImageRaw(viewHolder.rightImage, gameInfo.getAvatar(), R.drawable.pic_default);
            } else {
                ImageDisplayHelper.displayImage(viewHolder.rightImage, gameInfo.getAvatar(), R.drawable.pic_default);
            }
            int recommRideLabelResId = cornerMarkResource(gameInfo.getRecommendDescription());
            if (recommRideLabelResId == 0) {
                viewHolder.rightLabel.setImageDrawable(null);
            } else {
                viewHolder.rightLabel.setImageResource(recommRideLabelResId);
            }
        }
        // Set even when null, so the hidden half of a recycled row holds no stale game.
        viewHolder.rightContainer.setTag(gameInfo);
        return row;

    }

    /**
     * Receives the GameInfo of the tapped half.
     */
    public interface OnItemClickListener {
        void onItemClick(GameInfo gameInfo);
    }
}
