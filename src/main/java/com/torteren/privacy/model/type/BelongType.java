/*
 * Integer codes for membership: blacklist 1, privacy 2, all 3, none 0 and unknown -1.
 */
package com.torteren.privacy.model.type;

/**
 * 常量，标识类型
 */
public class BelongType {

	public static final int BELONG_BLACK_LIST = 1;
	public static final int BELONG_PRIVACY = 2;
	public static final int BELONG_ALL = 3;
	public static final int BELONG_NONE=0;
	public static final int BELONG_UNKNOWN=-1;
	
}
