/*
 * Loads one image per background task for a delegate that supplies the URL and target size, and
 * hands the result back on the main thread. It first decodes the encrypted cached copy; if there
 * is none, or decoding gives null, it downloads the URL over HTTP, stores it encrypted and decodes
 * again. In download-only mode it delivers no bitmap and leaves a decrypted temp copy for
 * decodeTempFile.
 */
package com.pririvel.commons.utils;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Point;
import android.os.AsyncTask;
import android.os.Debug;
import android.util.Log;

import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;

public class KJImageLoader extends AsyncTask<Void, Integer, Bitmap> {
	private KJImageLoaderDelegate delegate;
	/**
	 * When true the task only prepares a temp file and delivers null; the one-argument constructor
	 * leaves it false.
	 */
	private boolean shouldOnlyDownload;
	
	public KJImageLoader(KJImageLoaderDelegate theDelegate) {
		this.delegate = theDelegate;
	}
	
	public KJImageLoader(KJImageLoaderDelegate theDelegate, boolean isDownload) {
		this(theDelegate);
		this.shouldOnlyDownload = isDownload;
	}
	
	public static Bitmap decodeTempFile(String theUrl, int theWidth, int theHeight) {
		return KJImageLoader.decodeFile(null, theUrl, theWidth, theHeight, true);
	}
	
	/**
	 * Decodes only the header to read the dimensions without allocating pixels; on an IOException
	 * the point stays (0, 0).
	 */
	public static Point getBitmapSize(String theUrl, boolean isTempFile) {
		Point size = new Point();
		BitmapFactory.Options options;
		try {	
			options = new BitmapFactory.Options();
			options.inJustDecodeBounds = true;
			InputStream is = null;
			if (isTempFile) {
				is = KJFileCache.getTempFile(theUrl);
			} else {
				is = KJFileCache.getFile(theUrl);
			}
			BitmapFactory.decodeStream(is, null, options);
			if (is != null) {
				is.close();
			}
			
			size.x = options.outWidth;
			size.y = options.outHeight;
		} catch (IOException e) {
			Log.e("QuameLix", "KJImageLoader - getBitmapSize - File: " + theUrl);
		}
		return size;
	}
	
	/**
	 * Setting null detaches the caller, so onPostExecute recycles the bitmap instead of delivering
	 * it.
	 */
	public void setDelegate(KJImageLoaderDelegate theDelegate) {
		this.delegate = theDelegate;
	}
	
	@Override
	protected Bitmap doInBackground(Void... params) {
		Bitmap bitmap = null;
		if (delegate != null && delegate.getImageUrl() != null) {
			String urlStr = delegate.getImageUrl();
			try {
				// A cached file in download-only mode needs no network: only the temp copy is
				// made, if missing, and null is returned.
				if (this.shouldOnlyDownload && KJFileCache.fileExists(urlStr, false)) {
					if (this.shouldOnlyDownload) {
						KJFileCache.createTempFileWithoutEncryption(urlStr);
					}
                } else {
                	// In normal mode a cached file that fails to decode is downloaded again and
                	// overwritten.
                	bitmap = decodeFile(urlStr);
	                   
					if (bitmap == null) {            	  
				       URL aURL = new URL(urlStr);
				       HttpURLConnection conn = (HttpURLConnection) aURL.openConnection();  
				       conn.setConnectTimeout(30000);
				       conn.setReadTimeout(30000);
				       
				       InputStream is = conn.getInputStream();
				       KJFileCache.copyFileToInternalStorage(urlStr, is);
				       is.close();
				       
				       if (this.shouldOnlyDownload) {
								KJFileCache.createTempFileWithoutEncryption(urlStr);
								
								bitmap = null;
						   } else {
		                    	bitmap = decodeFile(urlStr);
						   }
				    } 
                }
			} catch (IOException e) {
				Log.e("QuameLix", "KJImageView - loadAsyncImage - URL: " + urlStr, e);
			} 
		}       
		return bitmap;
	}
	
	@Override
	protected void onPostExecute(Bitmap result) {	
		KJImageLoaderStack.imageLoadingHasFinished();
		
		if (delegate != null && delegate.getImageUrl() != null) {
			delegate.onLoadingFinished(result);
			delegate = null;
		} else {
			// No delegate is left to own the bitmap, so its pixel memory is freed here.
			if (result != null) {
				result.recycle();
			}
		}
	}
	
	private Bitmap decodeFile(String theUrl) {
		return decodeFile(this, theUrl, -1, -1, false);
	}
	
	private static Bitmap decodeFile(KJImageLoader theLoader, String theUrl, int theWidth, int theHeight, boolean isTempFile) {
		Bitmap bitmap = null;
		if (KJFileCache.fileExists(theUrl, isTempFile) == false) {
			bitmap = null;
		} else {
			try {	
				Point bitmapSize = getBitmapSize(theUrl, isTempFile);
				
				if (theLoader != null && theLoader.delegate != null) {
					theWidth = (int)theLoader.delegate.getImageWidth();
					theHeight = (int)theLoader.delegate.getImageHeight();
				}
				
				int scale = 1;
				// With both sizes 0 the image is decoded at full size; a single 0 takes the
				// image's own size on that side.
				if (theWidth != 0 || theHeight != 0) {
					if (theWidth == 0) {
						theWidth = bitmapSize.x;
					}
					if (theHeight == 0) {
						theHeight = bitmapSize.y;
					}
					
					// Takes the larger shrink ratio for the target, then the next line takes the
					// smaller of that and the ratio for the target turned 90 degrees. For a
					// 2000x1000 image and a 500x250 target: max(4, 4) = 4, rotated max(8, 2) = 8,
					// so min gives 4.
					scale = Math.max(bitmapSize.x / theWidth, bitmapSize.y / theHeight);
					scale = Math.min(scale, Math.max(bitmapSize.x / theHeight, bitmapSize.y / theWidth));
				}
				
				BitmapFactory.Options options = new BitmapFactory.Options();
				options.inSampleSize = Math.max(scale, 1);
			    options.inPreferredConfig = Bitmap.Config.RGB_565;
			    
			    InputStream is = null;
				if (isTempFile) {
					is = KJFileCache.getTempFile(theUrl);
				} else {
					is = KJFileCache.getFile(theUrl);
				}
				
				Log.d(KJImageLoader.class.toString(),"Native heap size before decodeStream:" + Debug.getNativeHeapSize() + "- Native Heap allocated size:" + Debug.getNativeHeapAllocatedSize() + "- Native Heap free size:" + Debug.getNativeHeapFreeSize());
				Log.d(KJImageLoader.class.toString(),"BEFORE DECODE VM Free Heap Mem," + Runtime.getRuntime().freeMemory());
				bitmap = BitmapFactory.decodeStream(is, null, options);
				Log.d(KJImageLoader.class.toString(),"Native heap size after decodeStream:" + Debug.getNativeHeapSize() + "- Native Heap allocated size:" + Debug.getNativeHeapAllocatedSize() + "- Native Heap free size:" + Debug.getNativeHeapFreeSize());
				Log.d(KJImageLoader.class.toString(),"AFTER  DECODE VM Free Heap Mem," + Runtime.getRuntime().freeMemory());
				if (is != null) {
					is.close();
				}
			} catch (IOException e1) {
				Log.e("QuameLix", "KJImageView - decodeFile(): image is not in the cache.");
			}
		}
		return bitmap;			
	}
}
