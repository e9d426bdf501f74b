/*
 * String keys naming the id, number, date, duration and type fields of call-log records.
 */
package com.torteren.privacy.model.backup;

public class CallLogsField {
	public static final String ID="_id";
	public static final String NUMBER="number";
	public static final String DATE="date";
	public static final String DURATION="duration";
	public static final String  TYPE="type";
}
