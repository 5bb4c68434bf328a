package com.pririvel.commons.utils;

import com.pririvel.commons.views.KJImageView;

import java.util.Stack;

/**
 * Queues the image views waiting to load and starts them a few at a time, the newest first. Runs
 * on the main thread only.
 */
public class KJImageLoaderStack {
	private static final int MAX_PARALLEL_LOADING = 3;

	private static Stack<KJImageView> pendingViews = new Stack<KJImageView>();
	private static int currentLoadings;

	public static void addImageViewToStack(KJImageView theView) {
		pendingViews.remove(theView);
		pendingViews.push(theView);
		loadNextImages();
	}

	public static void removeImageViewFromStack(KJImageView theView) {
		pendingViews.remove(theView);
	}

	/**
	 * Every KJImageLoader calls this when it ends, also those that never went through this stack,
	 * so the count never goes below zero.
	 */
	public static void imageLoadingHasFinished() {
		if (currentLoadings > 0) {
			currentLoadings--;
		}
		loadNextImages();
	}

	private static void loadNextImages() {
		while (currentLoadings < MAX_PARALLEL_LOADING && !pendingViews.isEmpty()) {
			currentLoadings++;
			pendingViews.pop().executeAsyncLoading();
		}
	}
}
