/*
 * Supplies tutorial pages to a ViewPager, one per entry in the activity's page color array. Each
 * page is found or created using its color resource id as its view id. Only the last page shows
 * the finish button and wires the activity's click listener. destroyItem finds the page by the
 * same id, removes it and clears its image.
 */
package unnamed;

import android.support.v4.view.PagerAdapter;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import fentario.h5.ui.TutorialActivity;

public class TutorialPagerAdapter extends PagerAdapter {
    final TutorialActivity activity;

    public TutorialPagerAdapter(TutorialActivity tutorialActivity) {
        this.activity = tutorialActivity;
    }

    @Override
    public int getCount() {
        return TutorialActivity.getPageColors(this.activity).length;
    }

    @Override
    public boolean isViewFromObject(View view, Object obj) {
        // instantiateItem returns the page view itself as the key, so an identity check is enough.
        return view == obj;
    }

    @Override
    public Object instantiateItem(ViewGroup viewGroup, int position) {
        View view;
        int colorResId = TutorialActivity.getPageColors(this.activity)[position];
        // A page still attached under this id is reused instead of being inflated twice.
        View existingPage = viewGroup.findViewById(colorResId);
        if (existingPage == null) {
            LayoutInflater from = LayoutInflater.from(this.activity);
            // pageContents must be at least as long as pageColors, since the same position indexes
            // both.
            int contentResId = TutorialActivity.getPageContents(this.activity)[position];
            view = from.inflate(contentResId, viewGroup, false);
            view.setId(colorResId);
            viewGroup.addView(view);
        } else {
            view = existingPage;
        }
        Button tutorialBtn = (Button) view.findViewById(R.id.item_tutorial_button);
        final TextView escapeView = (TextView) view.findViewById(R.id.item_escape);
        if (position == TutorialActivity.getPageColors(this.activity).length - 1) {
            tutorialBtn.setVisibility(View.VISIBLE);
            tutorialBtn.setOnClickListener(TutorialActivity.getClickListener(this.activity));
            // The escape link is optional in a page layout and is only wired on the last page.
            if (escapeView != null) {
                escapeView.setOnClickListener(TutorialActivity.getClickListener(this.activity));
            }
        } else {
            tutorialBtn.setVisibility(View.INVISIBLE);
            // Clearing the listener keeps the hidden button on earlier pages from acting.
            tutorialBtn.setOnClickListener(null);
        }
        return view;
    }

    @Override
    public void destroyItem(ViewGroup viewGroup, int position, Object obj) {
        View page = viewGroup.findViewById(TutorialActivity.getPageColors(this.activity)[position]);
        if (page != null) {
            // A page not found under the id is skipped; a removed page has its image cleared so it
            // no longer references the drawable.
            viewGroup.removeView(page);
            ((ImageView) page.findViewById(R.id.item_tutorial_image)).setImageDrawable(null);
        }
    }
}
