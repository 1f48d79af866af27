/*
 * Pager adapter for the game tab's banner carousel, which reads banners and the accelerated flag
 * straight from GameTabView on each call. While not accelerated, page 0 is a fixed accelerator
 * image with no tag, and banner pages shift by one. Every page gets the tab's click listener and
 * its touch listener.
 */
package unnamed;

import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.View;

import java.util.Locale;

import pl.droidsonroids.gif.GifImageView;

class BannerPagerAdapter extends PagerAdapter {

	final GameTabView gameTab;

	BannerPagerAdapter(GameTabView gameTab) {
		this.gameTab = gameTab;
	}

	// page count: the banners plus a leading accelerator page while not accelerated
	@Override
	public int getCount() {
		return (gameTab.banners != null ? gameTab.banners.banners.size() : 0) + (gameTab.accelerated ? 0 : 1);
	}

	// creates and attaches the view of a page
	@Override
	public Object instantiateItem(View container, int position) {
		boolean preAdvert = !gameTab.accelerated;
		GifImageView pager = (GifImageView) gameTab.inflater.inflate(R.layout.item_game_banner, null, false);
		// Maps page to banner index: with the accelerator page, page 3 shows banner 2; without it,
		// page 3 shows banner 3.
		int currentPosition = preAdvert ? position - 1 : position;
		if (preAdvert && position > 0 || !preAdvert) {
			Banner currentBanner = (Banner) gameTab.banners.banners.get(currentPosition);
			if (!TimeUtils.isNullOrEmpty(currentBanner.getPhotoUrl())) {
				// URLs ending in gif use the placeholder variant of the image helper and other
				// URLs use the plain one, both with the default banner drawable.
				if (currentBanner.getPhotoUrl().toLowerCase(Locale.US).endsWith("gif"))
					ImageDisplayHelper.displayImageWithPlaceholder(pager, currentBanner.getPhotoUrl(), R.drawable.pic_default_banner);
				else
					ImageDisplayHelper.displayImage(pager, currentBanner.getPhotoUrl(), R.drawable.pic_default_banner);
			}
			pager.setTag(currentBanner);
		}
		if (preAdvert && position == 0) {
			pager.setImageResource(R.drawable.banner_acc);
		}
		pager.setOnClickListener(gameTab.bannerClickListener);
		pager.setOnTouchListener(gameTab);

		((ViewPager) container).addView(pager);
		return pager;
	}

	// removes the view of a page
	@Override
	public void destroyItem(View container, int position, Object view) {
		((ViewPager) container).removeView((View) view);
	}

	@Override
	public boolean isViewFromObject(View view, Object object) {
		return view == object;
	}

	// always recreate pages when the data changes
	@Override
	public int getItemPosition(Object object) {
		// -2 is PagerAdapter.POSITION_NONE.
		return -2;
	}
}
