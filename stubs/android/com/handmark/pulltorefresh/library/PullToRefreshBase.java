/*
 * Stand-in for the modified pull-to-refresh library the app was built with (served only as an
 * apklib): a vertical layout around a scrolling view. A pull down from the top asks the listener
 * for a refresh, a pull up from the bottom for more; onRefreshComplete() ends the refresh.
 */
package com.handmark.pulltorefresh.library;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.widget.LinearLayout;

import com.handmark.pulltorefresh.library.internal.LoadingLayout;

public abstract class PullToRefreshBase<T extends View> extends LinearLayout {

    public interface OnRefreshListener2<V extends View> {
        void onPullDownToRefresh(PullToRefreshBase<V> refreshView);

        void onPullUpToRefresh(PullToRefreshBase<V> refreshView);
    }

    public enum Mode { DISABLED, PULL_FROM_START, PULL_FROM_END, BOTH }

    private static final int PULL_DISTANCE = 40;

    private final T refreshableView;
    private final LoadingLayout headLayout, footLayout;
    /** A drag is taken at this distance, before the list starts scrolling. */
    private final int touchSlop;
    private Mode mode = Mode.PULL_FROM_START;
    private OnRefreshListener2<T> listener;
    private boolean refreshing;
    private float downY;

    public PullToRefreshBase(Context context, AttributeSet attrs) {
        super(context, attrs);
        setOrientation(VERTICAL);
        touchSlop = ViewConfiguration.get(context).getScaledTouchSlop();
        headLayout = new LoadingLayout(context);
        footLayout = new LoadingLayout(context);
        refreshableView = createRefreshableView(context, attrs);
        headLayout.setVisibility(GONE);
        footLayout.setVisibility(GONE);
        addView(headLayout, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));
        addView(refreshableView, new LayoutParams(LayoutParams.MATCH_PARENT, 0, 1));
        addView(footLayout, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));
    }

    protected abstract T createRefreshableView(Context context, AttributeSet attrs);

    public final T getRefreshableView() {
        return refreshableView;
    }

    public LoadingLayout getHeadLayout() {
        return headLayout;
    }

    public LoadingLayout getFootLayout() {
        return footLayout;
    }

    public void setMode(Mode mode) {
        this.mode = mode;
    }

    public void setOnRefreshListener(OnRefreshListener2<T> listener) {
        this.listener = listener;
    }

    /** Shows the header as refreshing and asks the listener for a refresh. */
    public void setRefreshing(boolean doScroll) {
        // doScroll is ignored here and the header shows at once; in the library, true forces a
        // scroll to the refreshing header.
        startRefresh(true);
    }

    /** Ends the refresh. */
    public void onRefreshComplete() {
        refreshing = false;
        headLayout.reset();
        footLayout.reset();
        headLayout.setVisibility(GONE);
        footLayout.setVisibility(GONE);
    }

    private void startRefresh(boolean fromStart) {
        if (refreshing) {
            return;
        }
        refreshing = true;
        LoadingLayout layout = fromStart ? headLayout : footLayout;
        layout.refreshing();
        layout.setVisibility(VISIBLE);
        if (listener != null) {
            if (fromStart) listener.onPullDownToRefresh(this);
            else listener.onPullUpToRefresh(this);
        }
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        if (ev.getActionMasked() == MotionEvent.ACTION_DOWN) {
            downY = ev.getY();
        }
        return ev.getActionMasked() == MotionEvent.ACTION_MOVE && pullDirection(ev.getY() - downY, touchSlop) != 0;
    }

    @Override
    public boolean onTouchEvent(MotionEvent ev) {
        if (ev.getActionMasked() == MotionEvent.ACTION_UP) {
            // Unlike the library, nothing moves or shows during the pull here: a refresh starts
            // only on release, once the pull passes PULL_DISTANCE (40) pixels at an edge the mode
            // allows.
            int direction = pullDirection(ev.getY() - downY, PULL_DISTANCE);
            if (direction != 0) {
                startRefresh(direction > 0);
            }
        }
        return true;
    }

    /** 1 for a pull down at the top, -1 for a pull up at the bottom, past distance; 0 otherwise. */
    private int pullDirection(float dy, int distance) {
        boolean start = mode == Mode.BOTH || mode == Mode.PULL_FROM_START;
        boolean end = mode == Mode.BOTH || mode == Mode.PULL_FROM_END;
        if (start && dy > distance && !refreshableView.canScrollVertically(-1)) return 1;
        if (end && dy < -distance && !refreshableView.canScrollVertically(1)) return -1;
        return 0;
    }
}
