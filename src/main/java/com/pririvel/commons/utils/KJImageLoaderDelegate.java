package com.pririvel.commons.utils;

import android.graphics.Bitmap;

/**
 * What a KJImageLoader asks of the one it loads for: the image's URL and size, and where the
 * result goes.
 */
public interface KJImageLoaderDelegate {
	String getImageUrl();

	float getImageWidth();

	float getImageHeight();

	void onLoadingFinished(Bitmap result);
}
