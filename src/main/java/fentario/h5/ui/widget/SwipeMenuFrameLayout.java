/*
 * A FrameLayout that passes every touch event to an optional listener before dispatching it
 * normally. The listener's result is ignored, so it can react to an event but cannot consume or
 * block it.
 */
package fentario.h5.ui.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.widget.FrameLayout;

public class SwipeMenuFrameLayout extends FrameLayout {

    private OnDispatchTouchEventListener mDispatchTouchEventListener;

    public SwipeMenuFrameLayout(Context context) {
        super(context);
    }

    public SwipeMenuFrameLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public SwipeMenuFrameLayout(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    @Override
    public boolean dispatchTouchEvent(MotionEvent ev) {
        if (mDispatchTouchEventListener != null){
            mDispatchTouchEventListener.dispatchTouchEvent(ev);
        }
        return super.dispatchTouchEvent(ev);
    }

    public interface OnDispatchTouchEventListener {
        boolean dispatchTouchEvent(MotionEvent ev);
    }

    public OnDispatchTouchEventListener getDispatchTouchEventListener() {
        return mDispatchTouchEventListener;
    }

    /**
     * Passing null removes the hook; SwipeMenuAdapter sets its one shared listener on every row it
     * binds.
     */
    public void setDispatchTouchEventListener(OnDispatchTouchEventListener dispatchTouchEventListener) {
        this.mDispatchTouchEventListener = dispatchTouchEventListener;
    }
}
