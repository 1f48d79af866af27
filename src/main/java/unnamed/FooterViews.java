/*
 * Three footers are attached to a list view: a no-more-games tip, a loading view and a
 * load-failure view. Each is added as a non-selectable footer. The public methods leave exactly
 * one or none of the inner content views visible. The no-more tip starts visible and the other two
 * start gone.
 */
package unnamed;

import android.annotation.SuppressLint;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ListView;

@SuppressLint("InflateParams")
public class FooterViews {
    private ListView listView;
    private View noMoreView;
    private View loadingView;
    private View loadFailView;

    public FooterViews(LayoutInflater inflater, ListView listView) {
        this.listView = listView;
        View footer;
        footer = inflater.inflate(R.layout.footer_no_more_game, null, false);
        // Visibility is toggled on the inner content view, not on the footer root, so each footer
        // row stays in the list.
        noMoreView = footer.findViewById(R.id.footer_no_more_game_content);
        noMoreView.findViewById(R.id.tip).setVisibility(View.VISIBLE);
        noMoreView.setVisibility(View.VISIBLE);
        // Footers are added in a fixed order, so they stack as no-more, loading, fail; passing
        // false keeps them from being selected.
        this.listView.addFooterView(footer, null, false);

        footer = inflater.inflate(R.layout.footer_loading, null, false);
        loadingView = footer.findViewById(R.id.footer_loading_content);
        loadingView.setVisibility(View.GONE);
        this.listView.addFooterView(footer, null, false);

        footer = inflater.inflate(R.layout.footer_load_fail, null, false);
        loadFailView = footer.findViewById(R.id.footer_load_fail_content);
        loadFailView.setVisibility(View.GONE);
        this.listView.addFooterView(footer, null, false);
    }

    public void hideFooter() {
        noMoreView.setVisibility(View.GONE);
        loadingView.setVisibility(View.GONE);
        loadFailView.setVisibility(View.GONE);
    }

    public void showLoadFail() {
        noMoreView.setVisibility(View.GONE);
        loadingView.setVisibility(View.GONE);
        loadFailView.setVisibility(View.VISIBLE);
    }

    public void showNoMore() {
        noMoreView.setVisibility(View.VISIBLE);
        loadingView.setVisibility(View.GONE);
        loadFailView.setVisibility(View.GONE);
    }
}
