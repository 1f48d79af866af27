/*
 * Draws one filled bar that follows a ViewPager's scroll position, like a sliding tab underline.
 * setViewPager registers this view as the pager's page-change listener. onPageScrolled and
 * onPageSelected update the current page and scroll fraction and request a redraw, and onDraw
 * turns them into a rectangle. Nothing is drawn until a pager with an adapter and a non-zero line
 * width have both been set.
 */
package fentario.h5.ui.widget;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;
import android.view.View;

public class LineViewpagerIndicator extends View implements android.support.v4.view.ViewPager.OnPageChangeListener {
	
	private int mLineWidth;
	private ViewPager mViewPager;
	private Paint mPaint;
	private int mCurrentPage;
	private float mPositionOffset;
	private int mScrollState;
	private onPageSelectedListener mPageSelectedListener;

	public LineViewpagerIndicator(Context context) {
		super(context);
		mPaint=new Paint(Paint.ANTI_ALIAS_FLAG);
	}

	public LineViewpagerIndicator(Context context, AttributeSet attrs) {
		super(context, attrs);
		mPaint=new Paint(Paint.ANTI_ALIAS_FLAG);
	}

	public LineViewpagerIndicator(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		mPaint=new Paint(Paint.ANTI_ALIAS_FLAG);
	}
	
	@Override
	protected void onDraw(Canvas canvas) {
		super.onDraw(canvas);
		if(mViewPager==null || mLineWidth==0){
			return;
		}
		int count=mViewPager.getAdapter().getCount();
		if(count==0 || mCurrentPage>=count){
			return;
		}
		float left,right,top,bottom;
		final int width = mLineWidth;
		// Each page owns one line width of horizontal space, so the left edge is the page index
		// plus the scroll fraction, times the width. With width 100, page 2 and offset 0.5 the bar
		// starts at 250, and it ends at 350 if the view is at least that wide.
		left = (mCurrentPage + mPositionOffset) * width;
		right = (left + width <= getWidth() ? left + width : getWidth());
		top = getPaddingTop();
		bottom = getHeight() - getPaddingBottom();
		canvas.drawRect(left, top, right, bottom, mPaint); 
	}

	@Override
	public void onPageScrollStateChanged(int state) {
		mScrollState = state;
	}

	@Override
	public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
		mCurrentPage = position;
		mPositionOffset = positionOffset;
		invalidate();
	}

	@Override
	public void onPageSelected(int position) {
		// During a drag or settle, onPageScrolled already moves the bar, so a selection only snaps
		// the bar to the page when the pager is idle, as in a jump made from code.
		if (mScrollState == ViewPager.SCROLL_STATE_IDLE) {
			mCurrentPage = position;
			mPositionOffset = 0;
			invalidate();
		}
		if(mPageSelectedListener!=null)
			mPageSelectedListener.onPageSelected(position);
	}
	
	public void setLineWidth(int width){
		mLineWidth=width;
	}
	
	public void setSeletedColor(int color){
		mPaint.setColor(color);
	}
	
	/**
	 * The callback listener is replaced on every call, even when the same pager is passed again; a
	 * pager without an adapter is left unbound.
	 */
	public void setViewPager(ViewPager view,onPageSelectedListener listener){
		mPageSelectedListener=listener;
		if(mViewPager==view){
			return;
		}
		if(mViewPager!=null){
			mViewPager.setOnPageChangeListener(null);
		}
		if(view.getAdapter()==null){
			return;
		}
		mViewPager=view;
		mViewPager.setOnPageChangeListener(this);
		invalidate();
	}
	
	public static interface onPageSelectedListener
	{
		public void onPageSelected(int index);
	}
	
}
