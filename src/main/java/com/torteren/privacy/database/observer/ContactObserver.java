package com.torteren.privacy.database.observer;

import android.database.ContentObserver;
import android.os.Handler;

import com.telnotra.util.LogHelper;

/**
*
* 
* <p>
* <ul>
* <li>The observer of the contacts.
* </ul>
*/

public class ContactObserver extends ContentObserver {
	private static final String TAG = ContactObserver.class.getSimpleName();
	
	// true if this observer is watching, otherwise false
	private static boolean sWatching = true;
	
	/**
	 * Constructor, creates observer object and attaches 
	 * it to the handler object.
	 * 
	 * @param handler  Handler object that is attached to this object.
	 */
	public ContactObserver(Handler handler) {
		// The handler decides which thread onChange is delivered on.
		super(handler);
	}
	
	/**
	 * Let the observer watch data changes in db.
	 */
	public static void startWatching() {
		// The flag is static, so this switches every ContactObserver at once. Watching is on from
		// class load until stopWatching is called.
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
		
		// While stopped, changes are only logged and dropped. They are not replayed on restart.
		if (sWatching) {
			handleChange(selfChange);
		} else {
			LogHelper.w(TAG, "Current is stop watching database...");
		}
		// The base callback runs in both branches.
		super.onChange(selfChange);
	}
	
	/**
	 * Handle the change of the contacts.
	 * 
	 * @param selfChange the value passed to {@link #onChange(boolean)}.
	 * @return always true.
	 */
	private boolean handleChange(boolean selfChange) {
		LogHelper.d(TAG, "handleChange");
		// The return value is ignored by onChange.
		return true;
	}
}
