/*
 * Relays page selection to the game tab's point indicator; the two scroll callbacks are required
 * by the interface and left empty.
 */
package unnamed;

import android.support.v4.view.ViewPager;

/**
 * Moves the carousel's dots to the page shown.
 */
class BannerPageListener implements ViewPager.OnPageChangeListener
{
    final GameTabView gameTab;

    BannerPageListener(GameTabView gameTab)
    {
        this.gameTab = gameTab;
    }

    @Override
    public void onPageSelected(int position)
    {
        // The position is passed unchanged, so indicator indices must line up one to one with page
        // positions.
        gameTab.pointIndicator.setIndex(position);
    }

    @Override
    public void onPageScrolled(int position, float offset, int offsetPixels)
    {
    }

    @Override
    public void onPageScrollStateChanged(int state)
    {
    }
}
