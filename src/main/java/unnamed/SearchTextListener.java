/*
 * Turns SearchView input into controller calls. Non-empty text requests autocomplete, cleared text
 * empties both lists, and a non-empty submit starts a full search.
 */
package unnamed;

import android.widget.SearchView;

class SearchTextListener implements SearchView.OnQueryTextListener {

    final SearchController controller;

    SearchTextListener(SearchController controller) {
        this.controller = controller;
    }

    @Override
    public boolean onQueryTextChange(String newText) {
        // While a search is loading, text changes are dropped so they cannot start autocomplete
        // over the pending result.
        if (!this.controller.searching) {
            if (!TimeUtils.isNullOrEmpty(newText)) {
                this.controller.requestAutoFill(newText);
            } else {
                this.controller.suggestAdapter.clearItems();
                this.controller.resultAdapter.clearItems();
            }
        }
        return true;
    }

    @Override
    public boolean onQueryTextSubmit(String query) {
        if (!TimeUtils.isNullOrEmpty(query)) {
            this.controller.startSearch(query);
        }
        return true;
    }

}
