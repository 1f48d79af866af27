package unnamed;

import android.support.v4.view.PagerAdapter;
import android.view.View;
import android.view.ViewGroup;

import fentario.h5.ui.MainActivity;

/**
 * Serves two fixed, pre-built views as the pages of a ViewPager: position 0 gets the first view
 * and any other position gets the second. The views are created outside and reused, so
 * instantiateItem only attaches the stored view and destroyItem only detaches it. isViewFromObject
 * can compare identity because each page's key object is the view itself.
 */
public class TwoPageAdapter extends PagerAdapter {

    final MainActivity activity;

    final View firstView;

    final View secondView;

    public TwoPageAdapter(MainActivity activity, View gameView, View myView) {
        this.activity = activity;
        this.firstView = gameView;
        this.secondView = myView;
    }

    @Override
    public int getCount() {
        return 2;
    }

    @Override
    public void destroyItem(ViewGroup container, int position, Object object) {
        container.removeView((View) object);
    }

    @Override
    public Object instantiateItem(ViewGroup container, int position) {
        View view;
        if (position == 0) {
            view = this.firstView;
        } else {
            view = this.secondView;
        }
        container.addView(view, 0);
        return view;
    }

    @Override
    public boolean isViewFromObject(View view, Object object) {
        return view == object;
    }

}
