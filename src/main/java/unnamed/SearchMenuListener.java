/*
 * Host-side listener for the action bar search item. On expand it logs stat record 9, lets the
 * activity's search helper show its container through that helper's own menu listener, and sets
 * the action bar icon to the top bar logo. On collapse it delegates to the same helper, then
 * empties the SearchView's text.
 */
package unnamed;

import android.view.MenuItem;
import android.widget.SearchView;

import fentario.h5.ui.MainActivity;

public class SearchMenuListener implements MenuItemHelper.OnActionExpandListener {

    final MainActivity activity;

    final SearchView searchView;

    public SearchMenuListener(MainActivity activity, SearchView searchView) {
        this.activity = activity;
        this.searchView = searchView;
    }

    @Override
    public boolean onMenuItemActionExpand(MenuItem menuItem) {
        StatLogs.logNonLogin(new StatRecord(9));
        MainActivity.getSearchHelper(this.activity).getMenuListener().onMenuItemActionExpand(menuItem);
        this.activity.getActionBar().setIcon(R.drawable.topbar_logo);
        return true;
    }

    @Override
    public boolean onMenuItemActionCollapse(MenuItem menuItem) {
        MainActivity.getSearchHelper(this.activity).getMenuListener().onMenuItemActionCollapse(menuItem);
        this.searchView.setQuery("", true);
        return true;
    }

}
