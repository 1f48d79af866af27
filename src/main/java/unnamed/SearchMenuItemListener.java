/*
 * Ties the search menu item's expansion to the controller. Expanding makes the search container
 * visible. Collapsing runs clearSearch, which cancels pending requests, empties both lists and
 * hides the container.
 */
package unnamed;

import android.view.MenuItem;
import android.view.View;

class SearchMenuItemListener implements MenuItemHelper.OnActionExpandListener {

    final SearchController controller;

    SearchMenuItemListener(SearchController controller) {
        this.controller = controller;
    }

    @Override
    public boolean onMenuItemActionExpand(MenuItem menuItem) {
        this.controller.container.setVisibility(View.VISIBLE);
        return true;
    }

    @Override
    public boolean onMenuItemActionCollapse(MenuItem menuItem) {
        this.controller.clearSearch();
        return true;
    }

}
