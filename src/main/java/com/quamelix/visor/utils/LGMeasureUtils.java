/*
 * Scales a dimension resource to the device by the ratio of the screen size to a reference
 * maximum, separately for each axis; the reference and screen sizes are read once, when the class
 * loads.
 */
package com.quamelix.visor.utils;

import android.graphics.Point;

import com.quamelix.visor.R;
import com.quamelix.visor.core.LGApplication;

public class LGMeasureUtils {
	private static float MAX_WIDTH = LGApplication.getAppContext()
			.getResources().getDimension(R.dimen.common_max_screen_width);
	private static float MAX_HEIGHT = LGApplication.getAppContext()
			.getResources().getDimension(R.dimen.common_max_screen_height);
	private static Point SCREEN_SIZE = LGApplication.getScreenSize();

	public static int calculateProportionalWidth(int theWidthId) {
		int widthSelected = (int) LGApplication.getAppContext().getResources()
				.getDimension(theWidthId);

		// The division is in float; for example, 100 on a 720-pixel screen with a 1080 maximum
		// gives 66.
		return (int) (widthSelected * (SCREEN_SIZE.x / MAX_WIDTH));
	}

	public static int calculateProportionalHeight(int theHeightId) {
		int heightSelected = (int) LGApplication.getAppContext().getResources()
				.getDimension(theHeightId);

		return (int) (heightSelected * (SCREEN_SIZE.y / MAX_HEIGHT));
	}
}
