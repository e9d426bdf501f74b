/*
 * Thin static wrappers over Environment's external storage state and root directory; each call
 * reads the current state afresh.
 */
package com.telnotra.util.sdcard;

import android.os.Environment;

import java.io.File;

public class SdcardUtil {

	/**
	 * True when the external storage is mounted for reading and writing.
	 */
	public static boolean isSDCardPrepared() {
		// MEDIA_MOUNTED_READ_ONLY and every other state give false.
		return Environment.MEDIA_MOUNTED.equals(Environment.getExternalStorageState());
	}

	public static File getExternalStorageDirectory() {
		return Environment.getExternalStorageDirectory();
	}
}
