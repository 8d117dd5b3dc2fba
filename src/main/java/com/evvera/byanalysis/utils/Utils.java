/*
 * Formats epoch milliseconds as a 19-character local timestamp in the default locale and time
 * zone.
 */
package com.evvera.byanalysis.utils;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

public class Utils {

	/** The time as yyyy-MM-dd HH:mm:ss. */
	public static String getTimeFormat(long time) {
		return new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.getDefault()).format(new Date(time));
	}
}
