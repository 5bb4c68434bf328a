/*
 * Loads the bundled Helvetica Neue font files from the app's assets as Typeface objects, with one
 * static method per weight, through the application context taken from LGApplication.
 */
package com.quamelix.visor.utils;

import android.graphics.Typeface;

import com.quamelix.visor.core.LGApplication;

public class FontUtils {

	/**
	 * Each call reads the asset again and returns a new Typeface, because nothing here caches it.
	 */
	public static Typeface getHelveticaNeueBold() {
		return Typeface.createFromAsset(LGApplication.getAppContext()
				.getAssets(), "fonts/HelveticaNeueLTStd-Bd.otf");
	}

	public static Typeface getHelveticaNeueBoldCondensed() {
		return Typeface.createFromAsset(LGApplication.getAppContext()
				.getAssets(), "fonts/HelveticaNeueLTStd-BdCn.otf");
	}

	public static Typeface getHelveticaNeueMedium() {
		return Typeface.createFromAsset(LGApplication.getAppContext()
				.getAssets(), "fonts/HelveticaNeueLTStd-Md.otf");
	}

	public static Typeface getHelveticaNeueRoman() {
		return Typeface.createFromAsset(LGApplication.getAppContext()
				.getAssets(), "fonts/HelveticaNeueLTStd-Roman.otf");
	}
}
