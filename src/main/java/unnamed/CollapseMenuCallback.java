/*
 * Lets a SearchController close request collapse the search action view: once passed to
 * setCloseCallback, a tap on the search container reaches onClose, which collapses the stored menu
 * item through MenuItemHelper.
 */
package unnamed;

import android.view.MenuItem;

import fentario.h5.ui.MainActivity;

public class CollapseMenuCallback implements SearchController.SearchCloseCallback {

    final MainActivity activity;

    final MenuItem menuItem;

    public CollapseMenuCallback(MainActivity activity, MenuItem searchItem) {
        this.activity = activity;
        this.menuItem = searchItem;
    }

    @Override
    public void onClose() {
        MenuItemHelper.collapseActionView(this.menuItem);
    }

}
