/*
 * Integer codes for a message's read state: read 1, unread 0.
 */
package com.torteren.privacy.model.type;

public class SmsReadType {
	public static final int SMS_READ = 1;
	public static final int SMS_UNREAD = 0;
}
