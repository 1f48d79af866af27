/*
 * Forwards the host SearchView's text changes and submits to the query listener of the activity's
 * search helper. Both methods return true, which for a submit tells SearchView the query was
 * handled.
 */
package unnamed;

import android.widget.SearchView;

import fentario.h5.ui.MainActivity;

public class SearchQueryListener implements SearchView.OnQueryTextListener {

    final MainActivity activity;

    public SearchQueryListener(MainActivity activity) {
        this.activity = activity;
    }

    @Override
    public boolean onQueryTextChange(String newText) {
        MainActivity.getSearchHelper(this.activity).getQueryListener().onQueryTextChange(newText);
        return true;
    }

    @Override
    public boolean onQueryTextSubmit(String query) {
        MainActivity.getSearchHelper(this.activity).getQueryListener().onQueryTextSubmit(query);
        return true;
    }

}
