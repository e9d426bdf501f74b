/*
 * Formats millisecond timestamps as text using the default time zone and locale. One method
 * returns a short month-day and hour-minute pair; the other returns a full timestamp for backups.
 */
package com.telnotra.util;

import java.text.SimpleDateFormat;
import java.util.Date;

public class DateUtils {
	
	public static final String[] convertDate(long dateInSys) {
		Date dt = new Date(dateInSys);
		SimpleDateFormat formatDate = new SimpleDateFormat("MM-dd");
		SimpleDateFormat formatTime = new SimpleDateFormat("HH:mm");
		String date = formatDate.format(dt);
		String time = formatTime.format(dt);
		return new String[] {date, time};
	}
	
	public static final String FormatDateForBackup(long date) {
		Date dt = new Date(date);
		SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
		return format.format(dt);
	}
}
