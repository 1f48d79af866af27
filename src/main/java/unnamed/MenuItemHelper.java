/*
 * Lets callers give a MenuItem this class's own OnActionExpandListener, bridging it to the
 * platform listener so each expand and collapse call is forwarded along with its return value.
 */
package unnamed;

import android.view.MenuItem;

/**
 * Action-view helpers for menu items.
 */
public class MenuItemHelper
{
    public interface OnActionExpandListener
    {
        boolean onMenuItemActionExpand(MenuItem item);

        boolean onMenuItemActionCollapse(MenuItem item);
    }

    public static boolean collapseActionView(MenuItem item)
    {
        return item.collapseActionView();
    }

    public static void setOnActionExpandListener(MenuItem item, final OnActionExpandListener listener)
    {
        // A true return lets the action view expand or collapse; false keeps it as it is.
        item.setOnActionExpandListener(new MenuItem.OnActionExpandListener()
        {
            @Override
            public boolean onMenuItemActionExpand(MenuItem menuItem)
            {
                return listener.onMenuItemActionExpand(menuItem);
            }

            @Override
            public boolean onMenuItemActionCollapse(MenuItem menuItem)
            {
                return listener.onMenuItemActionCollapse(menuItem);
            }
        });
    }
}
