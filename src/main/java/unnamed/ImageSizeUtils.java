package unnamed;

import android.opengl.GLES10;

import com.nostra13.universalimageloader.core.assist.ImageSize;
import com.nostra13.universalimageloader.core.assist.ViewScaleType;
import com.nostra13.universalimageloader.core.imageaware.ImageAware;

/**
 * Provides calculation of dimensions for bitmaps
 */
public final class ImageSizeUtils {

	/**
	 * Largest bitmap size handled by the device
	 */
	private static ImageSize maxBitmapSize;

	static {
		// Defines max GL texture size for current device, at least 2048
		int[] maxTextureSize = new int[1];
		// If the query leaves the array at 0, Math.max still gives 2048.
		GLES10.glGetIntegerv(GLES10.GL_MAX_TEXTURE_SIZE, maxTextureSize, 0);
		int maxSize = Math.max(maxTextureSize[0], 2048);
		maxBitmapSize = new ImageSize(maxSize, maxSize);
	}

	/**
	 * Computes sample size for subsampling of a bitmap which should be loaded into memory. <br /> Image
	 * sizes which go out of max acceptable texture size for current device will be considered and <br /> proper
	 * sample size will be computed. <br /> Sample size is a number which shows how many times smaller image was
	 * made. E.g. sampleSize = 8 -> image is decoded into <var>bitmap</var> which is in 8 times smaller than
	 * source size.
	 *
	 * @param srcSize             Original image size
	 * @param targetSize          Target image size
	 * @param viewScaleType       {@linkplain ViewScaleType Scale type} for image fitting into target size
	 * @param powerOf2Scale       <i>true</i> - if sample size be a power of 2 (1, 2, 4, 8, ...)
	 * @return Computed sample size
	 */
	public static int computeSampleSize(ImageSize srcSize, ImageSize targetSize, ViewScaleType viewScaleType, boolean powerOf2Scale) {
		final int srcWidth = srcSize.getWidth();
		final int srcHeight = srcSize.getHeight();
		final int targetWidth = targetSize.getWidth();
		final int targetHeight = targetSize.getHeight();

		int scale = 1;
		switch (viewScaleType) {
			case FIT_INSIDE:
				if (powerOf2Scale) {
					final int halfWidth = srcWidth / 2;
					final int halfHeight = srcHeight / 2;
					// Doubles until both halves fit. E.g. src 4000x3000, target 500x500: halves
					// 2000x1500 give scale 8, since at 4 the height 750 still exceeds 500.
					while ((halfWidth / scale) > targetWidth || (halfHeight / scale) > targetHeight) { // ||
						scale *= 2;
					}
				} else {
					// Both target dimensions must be positive, because integer division by 0
					// throws. With the same sizes: max(8, 6) = 8.
					scale = Math.max(srcWidth / targetWidth, srcHeight / targetHeight); // max
				}
				break;
			case CROP:
				if (powerOf2Scale) {
					final int halfWidth = srcWidth / 2;
					final int halfHeight = srcHeight / 2;
					// Stops as soon as either half fits. With the same sizes: at 4 the width 500
					// is not > 500, so scale is 4.
					while ((halfWidth / scale) > targetWidth && (halfHeight / scale) > targetHeight) { // &&
						scale *= 2;
					}
				} else {
					// With the same sizes: min(8, 6) = 6.
					scale = Math.min(srcWidth / targetWidth, srcHeight / targetHeight); // min
				}
				break;
		}

		// A source smaller than the target gives 0. Sampling never enlarges.
		if (scale < 1) {
			scale = 1;
		}
		// The scale may grow further so that the decoded bitmap stays within maxBitmapSize.
		scale = findSampleSize(srcWidth, srcHeight, scale, powerOf2Scale);

		return scale;
	}

	/**
	 * Grows sampleSize until both sides fit the max. E.g. 10000x2000 with a max of 2048: power of
	 * 2 gives 8 (1250); otherwise 5 (2000).
	 */
	private static int findSampleSize(int width, int height, int sampleSize, boolean powerOf2Scale) {
		final int maxWidth = maxBitmapSize.getWidth();
		final int maxHeight = maxBitmapSize.getHeight();
		while ((width / sampleSize) > maxWidth || (height / sampleSize) > maxHeight) { // ||
			if (powerOf2Scale) {
				sampleSize *= 2;
			} else {
				sampleSize++;
			}
		}
		return sampleSize;
	}

	public static int computeMaxScale(ImageSize srcSize) {
		final int srcWidth = srcSize.getWidth();
		final int srcHeight = srcSize.getHeight();
		final int maxWidth = maxBitmapSize.getWidth();
		final int maxHeight = maxBitmapSize.getHeight();
		// Rounds up, e.g. 5000 / 2048 = 2.44 gives 3.
		final int wScale = (int) Math.ceil(((float) srcWidth) / maxWidth);
		final int hScale = (int) Math.ceil(((float) srcHeight) / maxHeight);
		return Math.max(wScale, hScale);
	}

	/**
	 * Defines target size for image aware view from its width and height; a value that isn't positive is
	 * taken from <b>maxImageSize</b>.
	 *
	 * @return Computed target size.
	 */
	public static ImageSize defineTargetSize(ImageAware imageAware, ImageSize maxImageSize) {
		// Each dimension falls back on its own when it is unmeasured or a negative layout
		// constant.
		int width = imageAware.getWidth();
		if (width <= 0) {
			width = maxImageSize.getWidth();
		}

		int height = imageAware.getHeight();
		if (height <= 0) {
			height = maxImageSize.getHeight();
		}

		return new ImageSize(width, height);
	}

	/**
	 * Computes scale of target size proportionally to source size.
	 *
	 * @param stretch      <i>true</i> - if it's acceptable to scale image size over 1. E.g. 50x50 -> 100x100
	 *                     (scale = 2.0)
	 * @return Proportional scale (greater than 0). Returns 1 if proportional scale is greater than 1 and
	 * 'stretch' is <b>false</b>
	 */
	public static float computeImageScale(ImageSize srcSize, ImageSize targetSize, ViewScaleType viewScaleType, boolean stretch) {
		final int srcWidth = srcSize.getWidth();
		final int srcHeight = srcSize.getHeight();
		final int targetWidth = targetSize.getWidth();
		final int targetHeight = targetSize.getHeight();

		final float widthScale = ((float) srcWidth) / targetWidth;
		final float heightScale = ((float) srcHeight) / targetHeight;

		final int destWidth;
		final int destHeight;
		// FIT_INSIDE matches the side with the larger ratio, CROP the smaller. E.g. src 1000x500,
		// target 200x200: FIT_INSIDE gives 200x100, CROP gives 400x200.
		if (viewScaleType == ViewScaleType.FIT_INSIDE && widthScale >= heightScale || viewScaleType == ViewScaleType.CROP && widthScale < heightScale) {
			destWidth = targetWidth;
			destHeight = (int) (srcHeight / widthScale);
		} else {
			destWidth = (int) (srcWidth / heightScale);
			destHeight = targetHeight;
		}

		final float scale;
		// Without stretch only a reduction counts, e.g. 0.2 or 0.4 for the sizes above. With
		// stretch any change of both sides counts.
		if (!stretch && destWidth < srcWidth && destHeight < srcHeight) {
			scale = ((float) destWidth) / srcWidth;
		} else if (stretch && destWidth != srcWidth && destHeight != srcHeight) {
			scale = ((float) destWidth) / srcWidth;
		} else {
			// The result is 1 when the size is unchanged, or when enlarging is needed without
			// stretch.
			scale = 1;
		}

		return scale;
	}
}
