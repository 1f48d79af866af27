/*
 * Logs a stat record each time a tutorial page is selected, mapping page positions 0 to 3 to
 * record ids 1 to 4; scroll callbacks do nothing.
 */
package unnamed;

import android.support.v4.view.ViewPager;

import fentario.h5.ui.TutorialActivity;

public class TutorialPageChangeListener implements ViewPager.OnPageChangeListener {
    final TutorialActivity activity;

    public TutorialPageChangeListener(TutorialActivity tutorialActivity) {
        this.activity = tutorialActivity;
    }

    @Override
    public void onPageScrollStateChanged(int state) {
    }

    @Override
    public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
    }

    @Override
    public void onPageSelected(int position) {
        int statId;
        switch (position) {
            case 0:
                statId = 1;
                break;
            case 1:
                statId = 2;
                break;
            case 2:
                statId = 3;
                break;
            case 3:
                statId = 4;
                break;
            // Any position beyond 3 is logged as id 1, the same as the first page.
            default:
                statId = 1;
                break;
        }
        StatRecord record = new StatRecord(statId);
        StatLogs.logNonLogin(record);
    }
}
