package unnamed;

import android.graphics.Bitmap;
import android.graphics.drawable.Drawable;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;

import java.lang.ref.Reference;
import java.lang.ref.WeakReference;

import com.nostra13.universalimageloader.core.assist.ViewScaleType;
import com.nostra13.universalimageloader.core.imageaware.ImageAware;

/**
 * Wrapper for Android {@link android.view.View View}. Keeps weak reference of View to prevent memory leaks.
 */
public abstract class ViewAware implements ImageAware {

    /**
     * {@link Reference} to {@link View}
     */
    protected Reference<View> viewRef;
    /**
     * When true, the drawn size is tried before the layout params.
     */
    protected boolean checkActualSize;

    /**
     * Constructor. <br />
     * <b>NOTE:</b> View is stored by weak reference
     *
     * @param view         {@link View} to work with
     */
    public ViewAware( View view ) {
        // The actual drawn size is checked by default.
        this( view, true );
    }

    /**
     * Constructor + sets whether the actual size of the view should be used as the target image size.
     * <br />
     * <b>NOTE:</b> View is stored by weak reference
     *
     * @param view            {@link View} to work with
     * @param checkActualSize {@code true} - if need to use actual view size; {@code false} - otherwise
     */
    public ViewAware( View view, boolean checkActualSize ) {
        // Rejected up front, because a null view would be indistinguishable from a collected one.
        if ( view == null ) {
            throw new IllegalArgumentException( "view must not be null" );
        }

        // The wrapper never keeps the view alive, so every access must handle get() returning
        // null.
        this.viewRef = new WeakReference<View>( view );
        this.checkActualSize = checkActualSize;
    }

    /**
     * Size computing algorithm (go by steps until get positive value):<br />
     * 1) Get the actual drawn <b>getWidth()</b> of the View<br />
     * 2) Get <b>layout_width</b><br />
     * Returns 0 if the view is collected.
     */
    @Override
    public int getWidth() {
        View view = viewRef.get();
        if ( view != null ) {
            final ViewGroup.LayoutParams params = view.getLayoutParams();
            int width = 0;
            // With WRAP_CONTENT the drawn width is skipped and the layout value is used.
            if ( checkActualSize && params != null && params.width != ViewGroup.LayoutParams.WRAP_CONTENT ) {
                width = view.getWidth(); // Get actual image width
            }
            // This also covers a view not laid out yet, whose getWidth() is 0. The result can be
            // negative, e.g. -2 for WRAP_CONTENT, and callers treat <= 0 as unknown.
            if ( width <= 0 && params != null ) width = params.width; // Get layout width parameter
            return width;
        } else {
            return 0;
        }
    }

    /**
     * Size computing algorithm (go by steps until get positive value):<br />
     * 1) Get the actual drawn <b>getHeight()</b> of the View<br />
     * 2) Get <b>layout_height</b><br />
     * Returns 0 if the view is collected.
     */
    @Override
    public int getHeight() {
        View view = viewRef.get();
        if ( view != null ) {
            final ViewGroup.LayoutParams params = view.getLayoutParams();
            int height = 0;
            // Same rule as width: WRAP_CONTENT skips the drawn height.
            if ( checkActualSize && params != null && params.height != ViewGroup.LayoutParams.WRAP_CONTENT ) {
                height = view.getHeight(); // Get actual image height
            }
            // The result can be a negative layout constant.
            if ( height <= 0 && params != null ) height = params.height; // Get layout height parameter
            return height;
        } else {
            return 0;
        }
    }

    @Override
    public ViewScaleType getScaleType() {
        return ViewScaleType.CROP;
    }

    @Override
    public View getWrappedView() {
        return viewRef.get();
    }

    @Override
    public boolean isCollected() {
        return viewRef.get() == null;
    }

    @Override
    public int getId() {
        View view = viewRef.get();
        // Equal to the view's hashCode while it is alive, so two wrappers of one view share an id.
        // After collection it switches to this wrapper's own identity hash.
        return view == null ? super.hashCode() : view.hashCode();
    }

    /**
     * Puts the bitmap into the wrapped view.
     */
    protected abstract void setBitmapTo( Bitmap bitmap, View wrappedView );
    /**
     * This is the drawable counterpart of setBitmapTo. It is called only on the main thread with a
     * live view.
     */
    protected abstract void setDrawableTo( Drawable drawable, View wrappedView );

    /**
     * Works only on the UI thread; elsewhere logs a warning and returns false.
     */
    @Override
    public boolean setImageBitmap( Bitmap bitmap ) {
        // Android views may only be touched on the main thread. Elsewhere nothing is set and false
        // is returned.
        if ( Looper.myLooper() == Looper.getMainLooper() ) {
            View view = viewRef.get();
            // A collected view also returns false, but without a warning.
            if ( view != null ) {
                setBitmapTo( bitmap, view );
                return true;
            }
        } else {
            Logger.warn( "Can't set a bitmap into view. You should call ImageLoader on UI thread for it." );
        }
        return false;
    }

    @Override
    public boolean setImageDrawable( Drawable drawable ) {
        if ( Looper.myLooper() == Looper.getMainLooper() ) {
            View view = viewRef.get();
            if ( view != null ) {
                setDrawableTo( drawable, view );
                return true;
            }
        } else {
            Logger.warn( "Can't set a drawable into view. You should call ImageLoader on UI thread for it." );
        }
        return false;
    }
}
