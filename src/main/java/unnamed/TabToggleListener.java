/*
 * Keeps two tabs and a two-page pager in step. A click on the game tab selects it, deselects the
 * other tab and scrolls to page 0 with animation. A click on any other view selects the second tab
 * and scrolls to page 1.
 */
package unnamed;

import android.view.View;

import fentario.h5.ui.MainActivity;
import fentario.h5.ui.widget.LineViewpagerIndicator;

public class TabToggleListener implements View.OnClickListener, LineViewpagerIndicator.onPageSelectedListener {

    final MainActivity activity;

    public TabToggleListener(MainActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onClick(View v) {
        boolean isGamePage = v == MainActivity.getGameTab(this.activity);
        MainActivity.getGameTab(this.activity).setSelected(isGamePage);
        MainActivity.getMyTab(this.activity).setSelected(!isGamePage);
        MainActivity.getViewPager(this.activity).setCurrentItem(isGamePage ? 0 : 1, true);
    }

    /** A swipe to a page selects its tab. */
    @Override
    public void onPageSelected(int index) {
        // Index 0 selects the game tab; any other index selects the second one.
        MainActivity.getGameTab(this.activity).setSelected(index == 0);
        MainActivity.getMyTab(this.activity).setSelected(index != 0);
    }

}
