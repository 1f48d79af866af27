/*
 * Contract for a step that takes a bitmap and returns a bitmap.
 */
package unnamed;

import android.graphics.Bitmap;

public interface BitmapProcessor {

    Bitmap process(Bitmap bitmap);
}
