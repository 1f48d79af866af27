/*
 * Drives an in-page game search: typing requests autocomplete names, and submitting or picking a
 * suggestion runs a full search whose rows open the game. Network work goes through two
 * BaseRequest subclasses that report to onResult with callback codes 7 and 8. onResult forwards
 * them by MessageSender to onEvent as codes 100 and 102, where the adapters and the status,
 * loading and empty views are updated. The searching flag and the two task fields are the shared
 * state. Each new request cancels the one it replaces, and clearSearch resets the lists and hides
 * the container.
 */
package unnamed;

import android.app.Activity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.SearchView;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.List;

import fentario.h5.ui.HistoryGamesActivity;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;
import org.json.JSONStringer;

public class SearchController implements ResultCallback, CoreEventListener {

    /**
     * Lets the host react when the user taps the search container, for example by collapsing the
     * search menu item.
     */
    public interface SearchCloseCallback {
        void onClose();
    }

    /**
     * Also read by the adapters and PlayNowListener for layout inflation, string lookup and
     * starting activities.
     */
    Activity activity;
    /**
     * Shown by SearchMenuItemListener on expand and hidden by clearSearch.
     */
    FrameLayout container;
    private ListView suggestList;
    private ListView resultList;
    /**
     * Wraps loadingBar and emptyView. It is visible while a search loads or after a search returns
     * no rows.
     */
    private FrameLayout statusView;
    private ProgressBar loadingBar;
    private TextView emptyView;
    SearchResultAdapter resultAdapter;
    SuggestAdapter suggestAdapter;
    /**
     * Set by startSearch and cleared when event 102 arrives. While it is set, SearchTextListener
     * ignores text changes, so typing cannot start autocomplete during a search.
     */
    boolean searching;
    /**
     * The running full search, or null once its result arrived or it was cleared. startSearch
     * cancels it before replacing it.
     */
    private SearchGamesRequest searchTask;
    /**
     * The pending autocomplete request. onEvent 100 sets it to null, and each new request cancels
     * the previous one first.
     */
    private AutoFillRequest autoFillTask;
    /**
     * Handed out by getQueryListener so a host SearchView listener can delegate to it.
     */
    private SearchView.OnQueryTextListener queryListener = new SearchTextListener(this);
    private MenuItemHelper.OnActionExpandListener menuListener = new SearchMenuItemListener(this);
    /**
     * Optional; while null, taps on the container do nothing.
     */
    SearchCloseCallback closeCallback;

    /**
     * The container must hold the search_result, search_suggest, loading, empty_view and
     * search_status views, because each lookup is cast without a check.
     */
    public SearchController(Activity activity, FrameLayout container) {
        this.activity = activity;
        this.container = container;
        this.resultList = (ListView) container.findViewById(R.id.search_result);
        this.suggestList = (ListView) container.findViewById(R.id.search_suggest);
        this.suggestAdapter = new SuggestAdapter();
        this.suggestList.setAdapter(this.suggestAdapter);
        this.suggestList.setOnItemClickListener(new SuggestClickListener(SearchController.this));
        this.resultAdapter = new SearchResultAdapter(activity.getLayoutInflater());
        this.resultList.setAdapter(this.resultAdapter);
        this.loadingBar = (ProgressBar) container.findViewById(R.id.loading);
        this.emptyView = (TextView) container.findViewById(R.id.empty_view);
        this.statusView = (FrameLayout) container.findViewById(R.id.search_status);
        // Taps on the container itself, outside the two lists, go to the close callback.
        container.setOnClickListener(new SearchCloseListener(SearchController.this));
    }

    /**
     * Cancels any pending autocomplete so late suggestions cannot refill the list, and replaces a
     * previous search. It clears the suggestions, shows the spinner inside the status area and
     * hides the empty text before scheduling the new request.
     */
    final void startSearch(String query) {
        if (this.autoFillTask != null) {
            this.autoFillTask.cancel();
        }
        if (this.searchTask != null) {
            this.searchTask.cancel();
            this.searchTask = null;
        }
        this.searching = true;
        this.suggestAdapter.clearItems();
        this.statusView.setVisibility(View.VISIBLE);
        this.loadingBar.setVisibility(View.VISIBLE);
        this.emptyView.setVisibility(View.GONE);
        this.searchTask = new SearchGamesRequest(SearchController.this, query);
        this.searchTask.scheduleAfter(20000L);
    }

    /**
     * Cancels both requests and drops their references, empties both lists, and hides the
     * container and status area. SearchMenuItemListener calls it when the menu item collapses.
     */
    final void clearSearch() {
        if (this.autoFillTask != null) {
            this.autoFillTask.cancel();
            this.autoFillTask = null;
        }
        if (this.searchTask != null) {
            this.searchTask.cancel();
            this.searchTask = null;
        }
        this.suggestAdapter.clearItems();
        this.resultAdapter.clearItems();
        this.container.setVisibility(View.GONE);
        this.statusView.setVisibility(View.INVISIBLE);
    }

    public SearchView.OnQueryTextListener getQueryListener() {
        return this.queryListener;
    }

    /**
     * Code 100 carries autocomplete names and code 102 carries search results. A null payload from
     * a failed request reaches setItems and just empties the list. With 0 rows the spinner hides
     * while the status area and empty text show. With 5 rows both are hidden and the keyboard is
     * dismissed.
     */
    @Override
    public void onEvent(int what, int arg1, int arg2, Object data) {
        switch (what) {
            case 100:
                this.autoFillTask = null;
                this.suggestAdapter.setItems((List) data);
                break;
            case 102:
                this.searchTask = null;
                this.searching = false;
                this.resultAdapter.setItems((List) data);
                this.loadingBar.setVisibility(View.INVISIBLE);
                this.statusView.setVisibility(this.resultAdapter.getCount() == 0 ? View.VISIBLE : View.INVISIBLE);
                this.emptyView.setVisibility(this.resultAdapter.getCount() == 0 ? View.VISIBLE : View.INVISIBLE);
                // The keyboard is hidden only when rows exist, so after an empty result it stays
                // open.
                if (this.resultAdapter.getCount() != 0) {
                    TimeUtils.hideKeyboard(this.activity);
                    return;
                }
                return;
            default:
                return;
        }
    }

    /**
     * Successful responses: callback code 7 comes from AutoFillRequest and 8 from
     * SearchGamesRequest, as set in their constructors. The parsed list is forwarded as event 100
     * or 102.
     */
    @Override
    public void onResult(int requestId, int callbackCode, Object data, BaseRequest request) {
        switch (callbackCode) {
            case 7:
                new MessageSender(SearchController.this, 100).send(data);
                return;
            case 8:
                new MessageSender(SearchController.this, 102).send(data);
                return;
            default:
                return;
        }
    }

    /**
     * Failures map to the same events with null data, so onEvent still hides the spinner and, for
     * a search, shows the empty text.
     */
    @Override
    public void onResult(int requestId, int callbackCode, int status, BaseRequest request) {
        switch (callbackCode) {
            case 7:
                new MessageSender(SearchController.this, 100).send(null);
                return;
            case 8:
                new MessageSender(SearchController.this, 102).send(null);
                return;
            default:
                return;
        }
    }

    /**
     * Cancels a pending autocomplete, hides the status area and empty text, and schedules a new
     * request for the typed text. SearchTextListener calls it only when no full search is running.
     */
    protected void requestAutoFill(String string) {
        if (this.autoFillTask != null) {
            this.autoFillTask.cancel();
        }
        this.statusView.setVisibility(View.INVISIBLE);
        this.emptyView.setVisibility(View.GONE);
        this.autoFillTask = new AutoFillRequest(SearchController.this, string);
        this.autoFillTask.scheduleAfter(20000L);
    }

    /**
     * Full search request; its callback code 8 routes both outcomes through the case-8 branches of
     * onResult.
     */
    class SearchGamesRequest extends BaseRequest {

        private String keyWord;

        private String cachedBody;

        public SearchGamesRequest(ResultCallback callback, String keyWord) {
            super(callback, 8);
            this.keyWord = keyWord;
        }

        @Override
        public byte getType() {
            return 1;
        }

        /**
         * Expects a JSON object with a "games" array and builds one GameInfo per element. On
         * malformed JSON it returns the elements parsed before the error, possibly an empty list,
         * rather than null.
         */
        @Override
        public Object parse(byte[] data) {
            List result = new ArrayList();
            String jsonStr = TimeUtils.decodeBytes(data);
            try {
                JSONObject jsonObj = new JSONObject(jsonStr);
                JSONArray jsonArray = jsonObj.getJSONArray("games");
                for (int i = 0; i < jsonArray.length(); i++) {
                    result.add(new GameInfo(jsonArray.optJSONObject(i)));
                }
            } catch (JSONException e) {
                e.printStackTrace();
            }
            return result;
        }

        @Override
        public String getPath() {
            // The sig value comes from getSignedParams, whereas AutoFillRequest hashes getParams
            // with RequestManager.hashWithToken.
            return "webGame/searchGames?sig=" + getSignedParams();
        }

        /**
         * Builds the body once and caches it, so repeated calls return the same string. If a
         * JSONException leaves it null, the next call tries again. For keyword "chess" the body is
         * {"userId":…,"keyWord":"chess","sz":20,"pn":0}.
         */
        @Override
        public String buildParams() {
            if (this.cachedBody == null) {
                try {
                    JSONStringer jsonStr = new JSONStringer().object();
                    jsonStr.key("userId").value(AppConfigs.getUserId());
                    jsonStr.key("keyWord").value(this.keyWord);
                    jsonStr.key("sz").value(20L);
                    jsonStr.key("pn").value(0L);
                    jsonStr.endObject();
                    this.cachedBody = jsonStr.toString();

                    Logger2.logInfo("Search Games", this.cachedBody);
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
            return this.cachedBody;
        }

    }

    /**
     * Autocomplete request with callback code 7; its body has the same fields as the search body.
     */
    class AutoFillRequest extends BaseRequest {

        String keyWord;

        String cachedBody;

        public AutoFillRequest(ResultCallback callback, String keyWord) {
            super(callback, 7);
            this.keyWord = keyWord;
        }

        @Override
        public byte getType() {
            return 1;
        }

        /**
         * Expects a "names" array and turns each element into a string with optString. On
         * malformed JSON it returns the names read so far.
         */
        @Override
        public Object parse(byte[] data) {
            List result = new ArrayList();
            String jsonStr = TimeUtils.decodeBytes(data);
            Logger2.logInfo("getAutoFillNames", jsonStr);
            try {
                JSONObject jsonObj = new JSONObject(jsonStr);
                JSONArray jsonArray = jsonObj.getJSONArray("names");
                for (int i = 0; i < jsonArray.length(); i++) {
                    result.add(jsonArray.optString(i));
                }
            } catch (JSONException e) {
                e.printStackTrace();
            }
            return result;
        }

        @Override
        public String getPath() {
            // The sig value is RequestManager.hashWithToken applied to getParams.
            return "WebGame/getAutoFillNames?sig=" + RequestManager.hashWithToken(getParams());
        }

        /**
         * Cached the same way as SearchGamesRequest.buildParams, and retried on the next call if
         * building failed.
         */
        @Override
        public String buildParams() {
            if (this.cachedBody == null) {
                try {
                    JSONStringer jsonStr = new JSONStringer().object();
                    jsonStr.key("userId").value(AppConfigs.getUserId());
                    jsonStr.key("keyWord").value(this.keyWord);
                    jsonStr.key("sz").value(20L);
                    jsonStr.key("pn").value(0L);
                    jsonStr.endObject();
                    this.cachedBody = jsonStr.toString();
                    Logger2.logInfo("getAutoFillNames", this.cachedBody);
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
            return this.cachedBody;
        }

    }

    /**
     * Rows of GameInfo showing the name, formatted play count and avatar, with a button that opens
     * the game through PlayNowListener.
     */
    class SearchResultAdapter extends BaseAdapter {

        final SearchController controller = SearchController.this;

        private List items = new ArrayList();

        private LayoutInflater inflater;

        public SearchResultAdapter(LayoutInflater inflater) {
            this.inflater = inflater;
        }

        public void clearItems() {
            this.items.clear();
            notifyDataSetChanged();
        }

        /**
         * Copies the entries into its own list, so later changes to the caller's list do not touch
         * the rows; a null argument just empties it.
         */
        public void setItems(List items) {
            this.items.clear();
            if (items != null) {
                this.items.addAll(items);
            }
            notifyDataSetChanged();
        }

        @Override
        public int getCount() {
            return this.items == null ? 0 : this.items.size();
        }

        @Override
        public Object getItem(int position) {
            return this.items == null ? null : (GameInfo) this.items.get(position);
        }

        @Override
        public long getItemId(int position) {
            return 0;
        }

        /**
         * Reuses HistoryGamesActivity.ViewHolder. Here its favoriteIcon slot holds the play-now
         * button and its time slot shows the play count.
         */
        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            HistoryGamesActivity.ViewHolder holder;
            View view = convertView;
            if (view == null) {
                view = this.inflater.inflate(R.layout.item_search_game_result, null, false);
                holder = new HistoryGamesActivity.ViewHolder();
                holder.image = (ImageView) view.findViewById(R.id.game_image);
                holder.name = (TextView) view.findViewById(R.id.game_name);
                holder.time = (TextView) view.findViewById(R.id.game_play_count);
                holder.favoriteIcon = (ImageView) view.findViewById(R.id.game_play_now);
                view.setTag(holder);
            } else {
                holder = (HistoryGamesActivity.ViewHolder) view.getTag();
            }
            GameInfo item = (GameInfo) this.items.get(position);
            holder.name.setText(item.getName());
            // game_play_count must be a format string with one placeholder that accepts an
            // Integer; a count of 37 is inserted as 37.
            holder.time.setText(String.format(SearchController.this.activity.getText(R.string.game_play_count).toString(), Integer.valueOf(item.getPlayCount())));
            // The button's tag carries the GameInfo that PlayNowListener reads back on click.
            holder.favoriteIcon.setTag(item);
            ImageDisplayHelper.displayImage(holder.image, item.getAvatar(), R.drawable.pic_default);
            // The listener only reads the tag, so rebinding a recycled row retargets the button
            // without other state.
            holder.favoriteIcon.setOnClickListener(new PlayNowListener(SearchResultAdapter.this));
            return view;
        }
    }

    /**
     * Holds autocomplete names as strings; each row's tag is its name, which SuggestClickListener
     * reads to start a search.
     */
    class SuggestAdapter extends BaseAdapter {

        List items = new ArrayList();

        public void clearItems() {
            this.items.clear();
            notifyDataSetChanged();
        }

        public void setItems(List items) {
            this.items.clear();
            if (items != null) {
                this.items.addAll(items);
            }
            notifyDataSetChanged();
        }

        @Override
        public int getCount() {
            return this.items.size();
        }

        @Override
        public Object getItem(int position) {
            return null;
        }

        @Override
        public long getItemId(int position) {
            return 0;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            View view = convertView;
            if (view == null) {
                // Rows are inflated with no parent, and recycled rows skip this step.
                view = SearchController.this.activity.getLayoutInflater().inflate(R.layout.item_search_suggest, null);
            }
            TextView name = (TextView) view.findViewById(R.id.name);
            name.setText((CharSequence) this.items.get(position));
            view.setTag(this.items.get(position));
            return view;
        }
    }

    /**
     * Passing null stops container taps from closing anything.
     */
    public void setCloseCallback(SearchCloseCallback callback) {
        this.closeCallback = callback;
    }

    /**
     * Handed to the host's menu item listener so it can delegate expand and collapse here.
     */
    public MenuItemHelper.OnActionExpandListener getMenuListener() {
        return this.menuListener;
    }

}
