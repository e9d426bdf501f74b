package com.torteren.privacy.model.type;

/**
 * HANDING_ANSWER is 0, so an unset int field reads as answer.
 */
public class HandingType {
	/** answer the call */
	public static final int HANDING_ANSWER = 0;
	/** hang up the call */
	public static final int HANDING_HANGUP = 1;
	/** silence the ringtone */
	public static final int HANDING_CLOSERINGTONE = 2;

}
