/*
 * Wraps every list row in a swipe layout so that a left swipe, or a tap on the row's more image,
 * slides the row's content aside to reveal a menu for that row. Subclasses supply the content and
 * menu views; getView inflates the shared row layout once per row, nests those views in its two
 * frames and gives the row an id derived from its position so that the touch listener can find it
 * later. The inner SwipeTouchListener is installed on the list by the constructor and holds the
 * open position. getView, the more button, closeMenu and the row dispatch hook all read or change
 * that position.
 */
package fentario.h5.ui.widget;

import android.graphics.Rect;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.VelocityTracker;
import android.view.View;
import android.view.ViewConfiguration;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.ListView;

import com.nineoldandroids.animation.Animator;

import unnamed.R;
import unnamed.Logger2;
import com.nineoldandroids.view.ViewHelper;
import com.nineoldandroids.view.ViewPropertyAnimator;

/**
 * Subclasses implement getContentView and getMenuView; getView is final, so every row gets the
 * same wrapper.
 */
public abstract class SwipeMenuAdapter extends BaseAdapter {
    protected ListView mListView;
    SwipeTouchListener mSwipeTouchListener;
    /**
     * Offset between adapter position and row view id: getView sets the id to position + 1, and
     * getViewByPostion adds this same value, so adapter position 0 has id 1.
     */
    static final int ITEM_VIEW_ID_OFF = 1;
    protected LayoutInflater mLayoutInflater;
    /**
     * Drawable for the more image; only values above zero are applied, so 0 keeps the image from
     * the layout.
     */
    private int mMoreResId;
    @SuppressWarnings("WeakerAccess")
    public SwipeMenuAdapter(ListView listView, LayoutInflater inflater, int moreResId) {
        mListView = listView;
        mSwipeTouchListener = new SwipeTouchListener();
        mListView.setOnTouchListener(mSwipeTouchListener);
        final AbsListView.OnScrollListener listener = mSwipeTouchListener.makeScrollListener();
        mListView.setOnScrollListener(new AbsListView.OnScrollListener() {
            @Override
            public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
                listener.onScroll(view, firstVisibleItem, visibleItemCount, totalItemCount);
            }

            @Override
            public void onScrollStateChanged(AbsListView absListView, int scrollState) {
                listener.onScrollStateChanged(absListView, scrollState);
            }
        });
        mLayoutInflater = inflater;
        mMoreResId = moreResId;
    }

    /**
     * Returns true when a menu was open and its close animation has started, and false when no
     * menu was open.
     */
    public boolean closeMenu() {
        return mSwipeTouchListener.closeMenu();
    }

    /**
     * Called with a null convertView the first time a row is built, and afterwards with the view
     * returned then, which it should refill; only the return value of the first call is used.
     */
    public abstract View getContentView(final int position, View convertView, ViewGroup parent);

    /**
     * Same contract as getContentView, for the view placed in the menu frame.
     */
    public abstract View getMenuView(final int position, View convertView, ViewGroup parent);

    /**
     * Kept in the row's tag so that a recycled row reaches its two frames and its more image
     * without looking them up again.
     */
    class ViewHodler{
        FrameLayout contentRoot;
        FrameLayout menuRoot;
        ImageView more;

        private ViewHodler() {}
    }

    @Override
    public final View getView(final int position, View convertView, ViewGroup parent) {
        ViewHodler viewHodler;
        if(convertView == null) {
            convertView = mLayoutInflater.inflate(R.layout.item_swipe_menu, null);
            viewHodler = new ViewHodler();
            viewHodler.contentRoot = (FrameLayout) convertView.findViewById(R.id.swipe_menu_content);
            viewHodler.menuRoot = (FrameLayout) convertView.findViewById(R.id.swipe_menu_menu);
            viewHodler.more = (ImageView) convertView.findViewById(R.id.swipe_menu_more);
            viewHodler.contentRoot.addView(getContentView(position, null, parent));
            viewHodler.menuRoot.addView(getMenuView(position, null, parent));
            convertView.setTag(viewHodler);
        } else {
            viewHodler = (ViewHodler) convertView.getTag();
            // A recycled row refills the child views added when it was first inflated, instead of
            // adding new ones.
            getContentView(position, viewHodler.contentRoot.getChildAt(0), parent);
            getMenuView(position, viewHodler.menuRoot.getChildAt(0), parent);
            // A recycled row that was open is put back at rest unless it shows the open position.
            if (mListView.getHeaderViewsCount() + position != mSwipeTouchListener.mLastOpenPostion) {
                // The open position counts header rows. With one header, adapter position 3
                // matches an open position of 4; every other row has its content reset to x 0 and
                // its menu hidden.
                ViewHelper.setTranslationX(convertView.findViewById(R.id.swipe_menu_siwpe_root), 0.0F);
                viewHodler.menuRoot.setVisibility(View.INVISIBLE);
            }
        }
        if(mMoreResId > 0){
            viewHodler.more.setImageResource(mMoreResId);
        }
        // A new listener is set on every bind because a recycled row shows a different position.
        viewHodler.more.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                mSwipeTouchListener.onMoreClick(position);
            }
        });

        //Listener on swipe menu dispatch touch event
        ((SwipeMenuFrameLayout)convertView).setDispatchTouchEventListener(mDispatchTouchEventListener);
        // Rebinding overwrites the id, so only the row currently showing a position carries that
        // position's id.
        convertView.setId(position + 1);
        return convertView;
    }

    /**
     * Runs before each row dispatches a touch. While any menu is open, the list is asked not to
     * intercept, so the gesture stays with the row instead of scrolling the list. The false it
     * returns is ignored by SwipeMenuFrameLayout.
     */
    private SwipeMenuFrameLayout.OnDispatchTouchEventListener  mDispatchTouchEventListener = new SwipeMenuFrameLayout.OnDispatchTouchEventListener() {
        @Override
        public boolean dispatchTouchEvent(MotionEvent event) {
            if(mSwipeTouchListener.mLastOpenPostion != AdapterView.INVALID_POSITION){
                mListView.requestDisallowInterceptTouchEvent(true);
            }
            return false;
        }
    };

    /**
     * Handles the swipe gestures that open and close the menu of a list item.
     */
    class SwipeTouchListener implements View.OnTouchListener {
        private int mSlop; // Slop

        private int mMinFlingVelocity;
        private int mMaxFlingVelocity;
        private long mAnimationTime;
        // Transient properties
        private float mDownX;
        /**
         * Set once a leftward move passes the touch slop, and cleared on UP and CANCEL.
         */
        private boolean mSwiping;
        private VelocityTracker mVelocityTracker;
        private View mDownView;
        /**
         * Starts below 2 so that onTouch reads the list width on the first touch.
         */
        private int mViewWidth =1;
        private View mItemView;
        private View mMenuView;
        // List position of the item whose menu is open, or INVALID_POSITION.
        int mLastOpenPostion = AdapterView.INVALID_POSITION;
        /**
         * True while the list is being dragged; DOWN and MOVE then do nothing.
         */
        boolean mPaused;

        SwipeTouchListener() {
            ViewConfiguration vc = ViewConfiguration.get(mListView.getContext());
            mSlop = vc.getScaledTouchSlop();
            // Sixteen times the system minimum, so in ACTION_UP only a fast horizontal fling
            // counts as a swipe.
            mMinFlingVelocity = vc.getScaledMinimumFlingVelocity()*16;
            mMaxFlingVelocity = vc.getScaledMaximumFlingVelocity();
            // Duration in milliseconds of every open and close animation.
            mAnimationTime = 300;
        }

        /**
         * Finds the on-screen row for a list position, headers included, by the id that getView
         * gave it. Returns null when that row is off screen or now shows another position.
         * Example: with one header, list position 4 gives id 4 - 1 + 1 = 4, which is the id of
         * adapter position 3.
         */
        private View getViewByPostion(int position){
            return mListView.findViewById(position - mListView.getHeaderViewsCount() + ITEM_VIEW_ID_OFF);
        }

        /**
         * Opens (true) or closes (false) the menu of a list position with animation. When the row
         * is off screen only a close does anything: it clears the open position.
         */
        private void menuVisible(final int position, boolean defaultValue){
            View item = getViewByPostion(position);
            if(item != null){
                final View contentView = item.findViewById(R.id.swipe_menu_siwpe_root);
                final View menuView = item.findViewById(R.id.swipe_menu_menu);
                // The measured menu width sets both how far the content slides and where the menu
                // starts.
                final int width = menuView.getMeasuredWidth();
                if(defaultValue){
                    ViewPropertyAnimator.animate( contentView).translationX((float) -width).setDuration(mAnimationTime).setListener((Animator.AnimatorListener) null);
                    // The menu starts one width to the right, just past the content's edge, and
                    // slides in together with the content.
                    ViewHelper.setTranslationX( menuView, width);
                    ViewPropertyAnimator.animate( menuView).translationX(0.0F).setDuration(mAnimationTime).setListener((Animator.AnimatorListener) null);
                    menuView.setVisibility(View.VISIBLE);
                    mLastOpenPostion = position;
                } else {
                    // Cleared before animating so that the state reads closed at once; the menu is
                    // hidden only when its slide-out ends.
                    mLastOpenPostion = AdapterView.INVALID_POSITION;
                    ViewPropertyAnimator.animate( contentView).translationX(0.0F).setDuration(mAnimationTime).setListener((Animator.AnimatorListener) null);
                    ViewPropertyAnimator.animate( menuView).translationX((float) width).setDuration(mAnimationTime).setListener(new Animator.AnimatorListener() {
                        @Override
                        public void onAnimationStart(Animator animation) {

                        }

                        @Override
                        public void onAnimationEnd(Animator animation) {
                            menuView.setVisibility(View.INVISIBLE);

                        }

                        @Override
                        public void onAnimationCancel(Animator animation) {

                        }

                        @Override
                        public void onAnimationRepeat(Animator animation) {

                        }
                    });
                }
            } else if (!defaultValue) {
                mLastOpenPostion = AdapterView.INVALID_POSITION;
            }
        }


        public boolean closeMenu(){
            if(mLastOpenPostion != AdapterView.INVALID_POSITION){
                menuVisible(mLastOpenPostion, false);
                return true;
            }
            return false;
        }

        /**
         * The returned listener pauses swiping only during SCROLL_STATE_TOUCH_SCROLL; the idle and
         * fling states enable it again.
         */
        public AbsListView.OnScrollListener makeScrollListener() {
            return new AbsListView.OnScrollListener() {
                @Override
                public void onScrollStateChanged(AbsListView absListView, int scrollState) {
                    setEnabled(scrollState != AbsListView.OnScrollListener.SCROLL_STATE_TOUCH_SCROLL);
                }

                @Override
                public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
                }
            };
        }

        /**
         * Toggles the menu for a tapped more button. The adapter position is shifted by the header
         * count to match mLastOpenPostion. Tapping the open row closes it; tapping another row
         * closes the open one, then opens its own. Example: with one header and open position 4, a
         * tap on adapter position 3 only closes.
         */
        public void onMoreClick(int position){
            position = mListView.getHeaderViewsCount() + position;
            if(mLastOpenPostion > AdapterView.INVALID_POSITION){
                if(mLastOpenPostion == position){
                    menuVisible(mLastOpenPostion, false);
                } else {
                    menuVisible(mLastOpenPostion, false);
                    menuVisible(position, true);
                }
            } else {
                menuVisible(position, true);
            }

        }

        public void setEnabled(boolean enabled) {
            mPaused = !enabled;
        }

        /**
         * The list is the view passed in. Returning true for DOWN stops the list's own handling,
         * so the down event is passed to it by hand to keep press and click behaviour. UP always
         * returns false, so the list still sees the release.
         */
        @Override
        public boolean onTouch(View view, MotionEvent motionEvent) {
            boolean isConsume = false;
            if (mViewWidth < 2) {
                mViewWidth = mListView.getWidth();
            }

            switch (motionEvent.getActionMasked()) {
                case MotionEvent.ACTION_DOWN: {

                    if (mPaused) {
                        break;
                    }
                    Logger2.logDebug("SWIP", "ACTION_DOWN");
                    if (mLastOpenPostion != AdapterView.INVALID_POSITION) {
                        mListView.requestDisallowInterceptTouchEvent(true);
                    }
                    // 如果有侧滑菜单处在打开状态，不允许点击操作。
                    // Find the child view that was touched (perform a hit test)
                    Rect rect = new Rect();
                    // Converts the raw screen point into list coordinates and hit-tests the
                    // visible children in order; the first child that contains the point becomes
                    // the row, with its swipe root and menu frame.
                    int childCount = mListView.getChildCount();
                    int[] listViewCoordinates = new int[2];
                    mListView.getLocationOnScreen(listViewCoordinates);
                    int x = (int) motionEvent.getRawX() - listViewCoordinates[0];
                    int y = (int) motionEvent.getRawY() - listViewCoordinates[1];
                    View child;
                    for (int i = 0; i < childCount; i++) {
                        child = mListView.getChildAt(i);
                        child.getHitRect(rect);
                        if (rect.contains(x, y)) {
                            mItemView = child;
                            mDownView = child.findViewById(R.id.swipe_menu_siwpe_root);
                            mMenuView = child.findViewById(R.id.swipe_menu_menu);
                            break;
                        }
                    }

                    // A down on any row other than the open one only starts closing that menu, and
                    // ends the event there with false. A down on the open row carries on, so the
                    // row can be dragged shut.
                    boolean isLastOpenMenuDown = false;
                    if (mLastOpenPostion != AdapterView.INVALID_POSITION) {
                        if (mItemView != null && mItemView == getViewByPostion(mLastOpenPostion)) {
                            isLastOpenMenuDown = true;
                        }
                        if (!isLastOpenMenuDown) {
                            menuVisible(mLastOpenPostion, false);
                            break;
                        }
                    }
                    if (mDownView != null && mMenuView != null) {
                        mDownX = isLastOpenMenuDown ? motionEvent.getRawX() + mMenuView.getMeasuredWidth() : motionEvent.getRawX();
                        // The tracker exists only when a row with both frames was hit; without it,
                        // UP and MOVE do nothing.
                        mVelocityTracker = VelocityTracker.obtain();
                        mVelocityTracker.addMovement(motionEvent);
                    }
                    view.onTouchEvent(motionEvent);
                    isConsume = true;
                    break;
                }
                case MotionEvent.ACTION_UP: {
                    if (mVelocityTracker == null || mMenuView == null || mDownView == null) {
                        break;
                    }

                    // Example: with a menu 200 px wide and a drag to deltaX -120, 120 is at least
                    // 100, so the gesture counts as a swipe and, being leftward, opens the menu.
                    float deltaX = motionEvent.getRawX() - mDownX;
                    mVelocityTracker.addMovement(motionEvent);
                    mVelocityTracker.computeCurrentVelocity(1000);
                    float velocityX = mVelocityTracker.getXVelocity();
                    float absVelocityX = Math.abs(velocityX);
                    float absVelocityY = Math.abs(mVelocityTracker.getYVelocity());
                    boolean swipe = false;
                    final float measuredWidth = mMenuView.getMeasuredWidth();
                    // A drag of at least half the menu width decides by distance alone. A shorter
                    // drag counts only when it ends in a mostly horizontal fling within the
                    // velocity range whose direction matches the drag.
                    if (Math.abs(deltaX) >= measuredWidth / 2) {
                        swipe = true;
                    } else if (mMinFlingVelocity <= absVelocityX && absVelocityX <= mMaxFlingVelocity && absVelocityY < absVelocityX) {
                        swipe = (velocityX < 0) == (deltaX < 0);
                    }
                    // Only a leftward swipe opens. A rightward swipe, or no swipe at all, closes
                    // the row, which also snaps a half-dragged row back.
                    if (deltaX < 0 && swipe) {
                        // getPositionForView counts header rows, matching the positions that
                        // getView and getViewByPostion use.
                        mLastOpenPostion = mListView.getPositionForView(mItemView);
                        ViewPropertyAnimator.animate(mDownView).translationX(-measuredWidth).setDuration(mAnimationTime).setListener((Animator.AnimatorListener) null);
                        ViewPropertyAnimator.animate( mMenuView).translationX(0.0F).setDuration(mAnimationTime).setListener((Animator.AnimatorListener) null);
                    } else {
                        mLastOpenPostion = AdapterView.INVALID_POSITION;

                        ViewPropertyAnimator.animate(mDownView).translationX(0.0F).setDuration(mAnimationTime).setListener((Animator.AnimatorListener) null);
                        final View contentView = mMenuView;
                        ViewPropertyAnimator.animate(mMenuView).translationX(measuredWidth).setDuration(mAnimationTime).setListener(new Animator.AnimatorListener() {
                            @Override
                            public void onAnimationStart(Animator animator) {

                            }

                            @Override
                            public void onAnimationEnd(Animator animator) {
                                if (contentView != null)
                                    contentView.setVisibility(View.INVISIBLE);
                            }

                            @Override
                            public void onAnimationCancel(Animator animator) {

                            }

                            @Override
                            public void onAnimationRepeat(Animator animator) {

                            }
                        });
                    }

                    // Releases the tracker and clears the gesture so that the next DOWN starts
                    // fresh.
                    mVelocityTracker.recycle();
                    mVelocityTracker = null;
                    mDownX = 0;
                    mDownView = null;
                    mItemView = null;
                    mSwiping = false;
                    break;
                }

                case MotionEvent.ACTION_MOVE: {
                    if (mVelocityTracker == null || mPaused) {
                        break;
                    }

                    mVelocityTracker.addMovement(motionEvent);

                    float deltaX = motionEvent.getRawX() - mDownX;
                    // Because && binds before ||, this matches a leftward move past the slop, or a
                    // gesture already swiping that is back at deltaX 0. The list then receives a
                    // cancel so it drops its pressed state and pending click.
                    if (deltaX < 0 && Math.abs(deltaX) > mSlop || mSwiping && deltaX == 0) { // If the user swiped more than the threshold
                        mSwiping = true;
                        mListView.requestDisallowInterceptTouchEvent(true);
                        // Cancel list view's touch (un-highlighting the item)
                        MotionEvent cancelEvent = MotionEvent.obtain(motionEvent);
                        cancelEvent.setAction(MotionEvent.ACTION_CANCEL |
                                (motionEvent.getActionIndex() << MotionEvent.ACTION_POINTER_INDEX_SHIFT));
                        mListView.onTouchEvent(cancelEvent);
                        cancelEvent.recycle();
                    }

                    // The content follows the finger and the menu rides one width to its right.
                    // Example: with width 200 and deltaX -50, the content is at -50 and the menu
                    // at 150. A move past the width leaves both where they were last set, so the
                    // menu never overshoots.
                    if (deltaX <= 0 && mSwiping && mMenuView != null) {
                        if(Math.abs(deltaX) <= mMenuView.getMeasuredWidth()){
                            ViewHelper.setTranslationX(mDownView, deltaX);
                            ViewHelper.setTranslationX(mMenuView, deltaX + mMenuView.getMeasuredWidth());
                            mMenuView.setVisibility(View.VISIBLE);
                        }
                        isConsume = true;
                    }
                    break;
                }
                // An aborted gesture puts the content back at rest, slides the menu off to the right
                // and hides it when its animation ends, so no menu is left open.
                case MotionEvent.ACTION_CANCEL: {
                    if (mVelocityTracker == null) {
                        break;
                    }
                    if (mDownView != null) {
                        ViewPropertyAnimator.animate(mDownView).translationX(0.0F).setDuration(mAnimationTime).setListener((Animator.AnimatorListener) null);
                        final View contentView = mMenuView;
                        mLastOpenPostion = AdapterView.INVALID_POSITION;
                        ViewPropertyAnimator.animate(mMenuView).translationX(mMenuView.getMeasuredWidth()).alpha(1.0F).setDuration(mAnimationTime).setListener(new Animator.AnimatorListener() {
                            @Override
                            public void onAnimationStart(Animator animator) {

                            }

                            @Override
                            public void onAnimationEnd(Animator animator) {
                                if (contentView != null) {
                                    contentView.setVisibility(View.INVISIBLE);
                                }
                            }

                            @Override
                            public void onAnimationCancel(Animator animator) {

                            }

                            @Override
                            public void onAnimationRepeat(Animator animator) {

                            }
                        });
                    }

                    mVelocityTracker.recycle();
                    mVelocityTracker = null;
                    mDownX = 0;
                    mDownView = null;
                    mItemView = null;
                    mMenuView = null;
                    mSwiping = false;
                    break;
                }
            }
            return isConsume;
        }
    }
}
