/*
 * Holds one shared instance built from a Context, and init must run before getInstance, which
 * otherwise throws.
 */
package com.torteren.privacy.database.util;

import android.content.Context;

public class ContactUtil {
	private static final String TAG = ContactUtil.class.getSimpleName();
	private Context mContext;
	public static ContactUtil sInstance;
	
	private ContactUtil(Context context) {
		mContext = context;
	}
	
	/**
	 * Later calls are ignored, so the first Context passed is the one kept.
	 */
	public static void init(Context c) {
		if(sInstance == null)
			sInstance = new ContactUtil(c);
	}
	
	public static ContactUtil getInstance(){
		if(sInstance == null)
			throw new RuntimeException("please first call init(c)");
		return sInstance;
	}
	
	
}
