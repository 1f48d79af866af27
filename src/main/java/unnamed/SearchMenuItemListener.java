package unnamed;

import android.view.MenuItem;

class SearchMenuItemListener implements MenuItemHelper.OnActionExpandListener {

    final SearchController controller;

    SearchMenuItemListener(SearchController controller) {
        this.controller = controller;
    }

    @Override
    public boolean onMenuItemActionExpand(MenuItem menuItem) {
        // Expanding shows the search panel. Collapsing cancels requests, empties both lists and
        // hides the panel.
        this.controller.container.setVisibility(0);
        return true;
    }

    @Override
    public boolean onMenuItemActionCollapse(MenuItem menuItem) {
        this.controller.clearSearch();
        return true;
    }

}
