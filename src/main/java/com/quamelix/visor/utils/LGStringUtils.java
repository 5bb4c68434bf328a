package com.quamelix.visor.utils;

import android.text.Spannable;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.style.ForegroundColorSpan;

import com.quamelix.visor.R;
import com.quamelix.visor.core.LGApplication;

/**
 * It encapsulates the common logic used by the app when handling String object
 * instances.
 */
public class LGStringUtils {

	/**
	 * Arguments are %1$s timestamp, %2$d edition id, %3$d page number, unlike the methods'
	 * parameter order.
	 */
	public static final String PAGINA_URL = "http://images.example:8084/%1$s/%2$d/large/%3$d.jpg";
	private static String IMAGE_THUMB_URL = "http://images.example:8084/%1$s/%2$d/small/%3$d.jpg";

	/**
	 * Sets the color in the text from the first word to the colon found.
	 * 
	 * @param theText
	 *            the String to work over.
	 * @return the Spannable with the configured text.
	 */
	public static Spannable getLabelSpannedText(String theText) {
		Spannable spanString = new SpannableString(theText);

		// The end is one past the first colon so the colon is colored too; for "Name: X" the range
		// 0 to 5 covers "Name:".
		spanString.setSpan(
				new ForegroundColorSpan(LGApplication.getAppContext()
						.getResources().getColor(R.color.grey_light_color)),
				0, theText.indexOf(":") + 1, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);

		return spanString;
	}

	public static String getImagenLarge(int theEdicionId, String theTimestamp,
			int thePageNumber) {
		return String.format(PAGINA_URL, theTimestamp, theEdicionId,
				thePageNumber);
	}

	public static String getImagenTapaThumb(int theEdicionId,
			String theTimestamp, int thePageNumber) {
		// Same layout as PAGINA_URL, only with the small size segment.
		return String.format(IMAGE_THUMB_URL, theTimestamp, theEdicionId,
				thePageNumber);
	}
}
