package unnamed;

import android.graphics.Bitmap;
import android.graphics.drawable.AnimationDrawable;
import android.graphics.drawable.Drawable;
import android.view.View;
import android.widget.ImageView;

import java.lang.reflect.Field;

import com.nostra13.universalimageloader.core.assist.ViewScaleType;

/**
 * {@link ViewAware} for an {@link ImageView}.
 */
public class ImageViewTarget extends ViewAware {

    /**
     * Constructor <br />
     * <b>NOTE:</b> View is stored in a weak reference
     *
     * @param imageView Image view
     */
    public ImageViewTarget(ImageView imageView) {
        super(imageView);
    }

    @Override
    public int getWidth() {
        // A size that isn't positive, which includes the base's unmeasured 0 and layout constants
        // such as MATCH_PARENT, falls back to the view's max width.
        int width = super.getWidth();
        if (width <= 0) {
            ImageView imageView = (ImageView) viewRef.get();
            if (imageView != null) {
                // If the field can't be read or isn't a bounded positive value, this gives 0, not
                // the base's negative layout value.
                width = readIntField(imageView, "mMaxWidth"); // Check maxWidth parameter
            }
        }
        return width;
    }

    @Override
    public int getHeight() {
        int height = super.getHeight();
        if (height <= 0) {
            ImageView imageView = (ImageView) viewRef.get();
            if (imageView != null) {
                height = readIntField(imageView, "mMaxHeight"); // Check maxHeight parameter
            }
        }
        return height;
    }

    @Override
    public ViewScaleType getScaleType() {
        // Uses the live view's scale type. Once the view is collected, the base default CROP
        // applies.
        ImageView imageView = (ImageView) viewRef.get();
        if (imageView != null) {
            return ViewScaleType.fromImageView(imageView);
        }
        return super.getScaleType();
    }

    /**
     * Returns {@link #getImageView()}.
     */
    @Override
    public View getWrappedView() {
        return getImageView();
    }

    /**
     * Calls {@link ImageView#setImageBitmap(Bitmap) ImageView.setImageBitmap(...)}.
     */
    @Override
    protected void setBitmapTo(Bitmap bitmap, View wrappedView) {
        ((ImageView) wrappedView).setImageBitmap(bitmap);
    }

    @Override
    protected void setDrawableTo(Drawable drawable, View wrappedView) {
        ((ImageView) wrappedView).setImageDrawable(drawable);

        // An AnimationDrawable stays on its current frame until start() is called, so it is
        // started after being set.
        if (drawable instanceof AnimationDrawable) {
            ((AnimationDrawable) drawable).start();
        }
    }

    /**
     * Returns wrapped {@link ImageView}. If reference is collected then returns <b>null</b>.
     */
    public ImageView getImageView() {
        return (ImageView) super.getWrappedView();
    }

    /**
     * Reads a private int field of {@link ImageView}; returns 0 if it is missing or not a usable size.
     */
    private static int readIntField(Object obj, String name) {
        try {
            // The lookup is on ImageView.class, not obj.getClass(). getDeclaredField would not
            // find the field on a subclass.
            Field f = ImageView.class.getDeclaredField(name);
            f.setAccessible(true);
            int fieldValue = (Integer) f.get(obj);
            // Integer.MAX_VALUE is treated as unbounded, and it and non-positive values give 0.
            if (fieldValue > 0 && fieldValue < Integer.MAX_VALUE) {
                return fieldValue;
            }
        } catch (Exception e) {
            // Any reflection failure, including a missing field, is logged and yields 0.
            Logger.logException(e);
        }
        return 0;
    }
}
