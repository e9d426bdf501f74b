/*
 * Holds the last backup and restore time labels in a lazily created shared instance. Both labels
 * start as placeholder text until a caller sets them. getInstance is not synchronized, and the
 * public constructor can create separate instances that do not share these values.
 */
package com.telnotra.util;

public class GlobleDataUtils {
	private static GlobleDataUtils mGlobleDataUtils;
	private String backupTime;
	private String restoreTime;
	
	
	public String getRestoreTime() {
		return restoreTime;
	}

	public void setRestoreTime(String restoreTime) {
		this.restoreTime = restoreTime;
	}

	public GlobleDataUtils() {
		backupTime = "No Backup";
		restoreTime = "No restore";
	}
	
	public static GlobleDataUtils getInstance() {
		if (mGlobleDataUtils == null) {
			mGlobleDataUtils = new GlobleDataUtils();
		}
		return mGlobleDataUtils;
	}

	public String getBackupTime() {
		return backupTime;
	}

	public void setBackupTime(String backupTime) {
		this.backupTime = backupTime;
	}

}
