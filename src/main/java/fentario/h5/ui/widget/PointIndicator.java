/*
 * Shows one dot per page, with the selected dot drawn from a different drawable. Dot size and gap
 * come from dimension resources read once at construction.
 */
package fentario.h5.ui.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.LinearLayout;

import unnamed.R;

public class PointIndicator extends LinearLayout {

	private int count;
	private int itemPadding;
	private Context context;
	private int pointSize;

	public PointIndicator(Context context) {
		super(context);
		init(context);
	}

	public PointIndicator(Context context, AttributeSet attrs) {
		super(context, attrs);
		init(context);
	}

	private void init(Context context) {
		this.context = context;

		itemPadding = getResources().getDimensionPixelSize(R.dimen.main_tab_banner_point_gap);
		pointSize = getResources().getDimensionPixelSize(R.dimen.main_tab_banner_point_size);
	}

	public void setCount(int count) {
		this.count = count;
	}

	/**
	 * Call setCount first. Each call rebuilds all dots, and none appear when the count is 0 or 1.
	 * With count 3 and index 1, dots 0 and 2 use the normal drawable, and only dots 0 and 1 get
	 * the gap as a right margin.
	 */
	public void setIndex(int selectedIndex) {
		this.removeAllViews();
		if (count > 1) {
			for (int i = 0; i < count; i++) {
				View dot = new View(context);
				if (selectedIndex == i) {
					dot.setBackgroundResource(R.drawable.banner_point_selected);
				} else {
					dot.setBackgroundResource(R.drawable.banner_point_normal);
				}
				LinearLayout.LayoutParams pointParams = new LinearLayout.LayoutParams(pointSize, pointSize);
				if (i < count - 1) {
					pointParams.setMargins(0, 0, itemPadding, 0);
				}
				this.addView(dot, pointParams);
			}
		}
	}
}
