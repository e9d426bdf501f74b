/*
 * Maps rows of the sms_thread table, which ties a belong code and a formatted phone number to a
 * thread id, to SmsThread objects and back. buildContentValues supplies values for writes, and
 * formatCursor turns a cursor's current row into an object. Both return null on null input.
 */
package com.torteren.privacy.model;

import android.content.ContentValues;
import android.database.Cursor;
import android.net.Uri;

import com.torteren.privacy.database.DatabaseProvider;

import java.io.Serializable;

public class SmsThread implements Serializable {

	private static final long serialVersionUID = -7304949863570178281L;

	private static final String TAG = SmsThread.class.getSimpleName();

	public class Columns {

		public static final String ID = "_id";
		public static final String BELONG = "belong";
		public static final String THREAD_ID = "thread_id";
		public static final String NUMBER_FORMATTED = "number_formatted";
	}

	public static final String TABLE_NAME = "sms_thread";

	public static Uri CONTENT_URI = Uri.withAppendedPath(DatabaseProvider.CONTENT_HEAD_URI, TABLE_NAME);

	public static final String STATEMENT_CREATE_TABLE = "CREATE TABLE IF NOT EXISTS " + TABLE_NAME + "(" + Columns.ID
			+ " INTEGER PRIMARY KEY AUTOINCREMENT," 
			+ Columns.BELONG + " INTEGER,"
			+ Columns.NUMBER_FORMATTED + " TEXT,"
			+ Columns.THREAD_ID + " INTEGER)";
	
	
	
	
	/**
	 * Writes only belong and the formatted number. _id is left to AUTOINCREMENT, and threadId is
	 * not put into the values.
	 */
	public static ContentValues buildContentValues(SmsThread smsThread){
		ContentValues values = null;
		if (smsThread != null) {
			values = new ContentValues();
			values.put(Columns.BELONG, smsThread.getBelong());
			values.put(Columns.NUMBER_FORMATTED, smsThread.getNumberFormatted());
		} 
		return values;
	}
	
	
	
	/**
	 * Reads all four columns from the current row, so the cursor must be positioned and must
	 * include each of them. thread_id goes through getInt, which limits it to the int range before
	 * it widens into the long field.
	 */
	public static SmsThread formatCursor(Cursor cursor){
		SmsThread smsThread = null;
		if(cursor != null){
			smsThread = new SmsThread();
			smsThread.setId(cursor.getLong(cursor.getColumnIndex(SmsThread.Columns.ID)));
			smsThread.setBelong(cursor.getInt(cursor.getColumnIndex(SmsThread.Columns.BELONG)));
			smsThread.setThreadId(cursor.getInt(cursor.getColumnIndex(SmsThread.Columns.THREAD_ID)));
			smsThread.setNumberFormatted(cursor.getString(cursor.getColumnIndex(SmsThread.Columns.NUMBER_FORMATTED)));		
			
		}
		return smsThread;
	}
	
	
	
	private long id;
	private int belong;
	private long threadId;
	private String numberFormatted;
	
	public long getId() {
		return id;
	}
	public void setId(long id) {
		this.id = id;
	}
	public int getBelong() {
		return belong;
	}
	public void setBelong(int belong) {
		this.belong = belong;
	}
	public long getThreadId() {
		return threadId;
	}
	public void setThreadId(long threadId) {
		this.threadId = threadId;
	}

	public String getNumberFormatted() {
		return numberFormatted;
	}
	public void setNumberFormatted(String numberFormatted) {
		this.numberFormatted = numberFormatted;
	}




}
