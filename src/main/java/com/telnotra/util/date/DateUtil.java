/*
 * Each call creates its own SimpleDateFormat, so no formatter is shared between threads.
 */
package com.telnotra.util.date;

import java.text.SimpleDateFormat;
import java.util.Date;

public class DateUtil {

	/**
	 * Epoch milliseconds as "yyyy-MM-dd HH:mm" in the default time zone.
	 */
	public static String getDateAsString2(long date) {
		return new SimpleDateFormat("yyyy-MM-dd HH:mm").format(new Date(date));
	}
}
