package com.quamelix.visor.utils;

/**
 * It handles important preferences used by the app.
 */
public class LGPreferences {

	/**
	 * Renaming this leaves preferences saved under the old name unread.
	 */
	public static final String PREFS_NAME = "lg_preferences";

}
