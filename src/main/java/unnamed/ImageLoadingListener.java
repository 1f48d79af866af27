package unnamed;

import android.graphics.Bitmap;
import android.view.View;

import com.nostra13.universalimageloader.core.assist.FailReason;

/**
 * Listener for image loading process. Monitors "response" states (image loading began, ended, failed...).
 */
public interface ImageLoadingListener extends com.nostra13.universalimageloader.core.listener.ImageLoadingListener {

	/** Is called when image loading task was started */
	void onLoadingStarted(String imageUri, View view);

	/** Is called when an error was occurred during image loading */
	void onLoadingFailed(String imageUri, View view, FailReason failReason);

	/** Is called when image is loaded successfully */
	void onLoadingComplete(String imageUri, View view, Bitmap loadedImage);

	/**
	 * Is called if image loading task was cancelled
	 */
	void onLoadingCancelled(String imageUri, View view);
}
