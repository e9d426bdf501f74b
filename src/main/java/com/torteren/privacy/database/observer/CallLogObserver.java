package com.torteren.privacy.database.observer;

import android.database.ContentObserver;
import android.os.Handler;

import com.telnotra.util.LogHelper;

/**
*
* 
* <p>
* <ul>
* <li>The observer of the call logs.
* </ul>
*/

public class CallLogObserver extends ContentObserver {
	private static final String TAG = CallLogObserver.class.getSimpleName();
	
	// true if this observer is watching, otherwise false
	private static boolean sWatching = true;
	
	/**
	 * Constructor, creates observer object and attaches 
	 * it to the handler object.
	 * 
	 * @param handler  Handler object that is attached to this object.
	 */
	public CallLogObserver(Handler handler) {
		// The handler decides which thread onChange is delivered on.
		super(handler);
	}
	
	/**
	 * Let the observer watch data changes in db.
	 */
	public static void startWatching() {
		// The flag is static, so this resumes handling for every instance of this class at once.
		// It starts out true.
		sWatching = true;
	}
	
	/**
	 * Let the observer stop watching data changes in db.
	 */
	public static void stopWatching() {
		sWatching = false;
	}
	
	/**
	 * The callback method to be invoked when data changed in db.
	 * 
	 * @param selfChange True if the update was caused by a change cause by the
     * observer
	 */
	@Override
	public void onChange(boolean selfChange) {
		LogHelper.d(TAG, "");
        // While stopped, a change is only logged and dropped. Nothing is queued for later.
        if (sWatching) {
			handleChange(selfChange);
		} else {
			LogHelper.w(TAG, "Current is stop watching database...");
		}
		
		// The base callback runs whether or not watching is on.
		super.onChange(selfChange);
	}
	
	/**
	 * Handle the change of the call logs.
	 * 
	 * @param selfChange the value passed to {@link #onChange(boolean)}.
	 * @return always true.
	 */
	private boolean handleChange(boolean selfChange) {
		// The result is ignored by onChange.
		return true;
	}
}
