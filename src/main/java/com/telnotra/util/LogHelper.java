/*
 * The one static flag, shared by every caller in the process, is all the state: init writes it,
 * and v, d and i read it on each call.
 */
package com.telnotra.util;

import android.content.Context;
import android.util.Log;

/**
 * Static wrapper of android.util.Log. Errors and warnings are always written; verbose, debug and
 * info output follows the debug flag given to init, and is on until init is called.
 */
public class LogHelper {

	private static boolean sDebug = true;

	public static void init(Context context, boolean debug) {
		// The context argument is not used; only the flag is stored.
		sDebug = debug;
	}

	public static void v(String tag, String msg) {
		// String.valueOf turns a null message into the text "null" instead of passing null on to
		// Log.
		if (sDebug) Log.v(tag, String.valueOf(msg));
	}

	public static void d(String tag, String msg) {
		if (sDebug) Log.d(tag, String.valueOf(msg));
	}

	public static void i(String tag, String msg) {
		if (sDebug) Log.i(tag, String.valueOf(msg));
	}

	public static void w(String tag, String msg) {
		Log.w(tag, String.valueOf(msg));
	}

	public static void w(String tag, Throwable tr) {
		Log.w(tag, tr);
	}

	public static void e(String tag, String msg) {
		Log.e(tag, String.valueOf(msg));
	}
}
