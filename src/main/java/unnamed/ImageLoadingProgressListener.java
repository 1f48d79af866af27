package unnamed;

import android.view.View;

/**
 * Listener for image loading progress.
 */
public interface ImageLoadingProgressListener {

    /**
     * current is the amount loaded so far out of total for imageUri.
     */
    void onProgressUpdate(String imageUri, View view, int current, int total);
}
