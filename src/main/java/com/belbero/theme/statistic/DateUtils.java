/*
 * Makes a new SimpleDateFormat on each call because that class isn't thread-safe; Locale.US keeps
 * the digits ASCII.
 */
package com.belbero.theme.statistic;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

public class DateUtils {

	/**
	 * Today's local date as yyyy-MM-dd.
	 */
	public static String getDate() {
		return new SimpleDateFormat("yyyy-MM-dd", Locale.US).format(new Date());
	}
}
