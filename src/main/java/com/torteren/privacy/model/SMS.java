/*
 * Maps an SMS object to and from rows of the app's own sms table. buildContentValues writes an
 * object for insert. formatCursor reads a row back. PROJECTION lists the columns a query should
 * ask for so that formatCursor finds each one. The read flag is stored as SmsReadType.SMS_READ or
 * SMS_UNREAD, and a row counts as read only when it equals SMS_READ.
 */
package com.torteren.privacy.model;

import android.content.ContentValues;
import android.database.Cursor;
import android.net.Uri;

import com.torteren.privacy.database.DatabaseProvider;
import com.torteren.privacy.model.type.SmsReadType;

import java.io.Serializable;

/**
 * One row of this app's "sms" table: a blocked (belong 1) or private (belong 2) message. type 1 is
 * received, 2 is sent.
 */
public class SMS implements Serializable {

	/**
	 * A fixed serial id keeps serialized messages readable as long as the fields stay the same.
	 */
	private static final long serialVersionUID = 2815375640338264419L;

	/**
	 * URI of the sms table, formed by appending "sms" to DatabaseProvider's head URI.
	 */
	public static Uri CONTENT_URI = Uri.withAppendedPath(DatabaseProvider.CONTENT_HEAD_URI, "sms");

	/**
	 * Column names of the sms table, shared by PROJECTION, buildContentValues and formatCursor so
	 * that all three use the same strings.
	 */
	public class Columns {
		public static final String ID = "_id";
		public static final String BELONG = "belong";
		public static final String BODY = "body";
		public static final String THREAD_ID = "thread_id";
		public static final String DATE = "date";
		public static final String ADDRESS = "address";
		public static final String READ = "read";
		public static final String STATUS = "status";
		public static final String TYPE = "type";
	}

	public static final String[] PROJECTION = { Columns.ID, Columns.BELONG, Columns.BODY, Columns.THREAD_ID,
			Columns.DATE, Columns.ADDRESS, Columns.READ, Columns.STATUS, Columns.TYPE };

	private long id;
	private int belong;
	private String body;
	private int threadId;
	private long date;
	private String address;
	/**
	 * Held here as a boolean, but stored in the table as an SmsReadType integer.
	 */
	private boolean read;
	private int type;

	/**
	 * The id is left out so the AUTOINCREMENT key is assigned on insert; a null message gives null.
	 */
	public static ContentValues buildContentValues(SMS sms) {
		ContentValues values = null;
		if (sms != null) {
			values = new ContentValues();
			values.put(Columns.BELONG, sms.getBelong());
			values.put(Columns.BODY, sms.getBody());
			values.put(Columns.THREAD_ID, sms.getThreadId());
			values.put(Columns.DATE, sms.getDate());
			values.put(Columns.ADDRESS, sms.getAddress());
			// The boolean becomes SMS_READ or SMS_UNREAD, the values formatCursor compares
			// against.
			values.put(Columns.READ, sms.isRead() ? SmsReadType.SMS_READ : SmsReadType.SMS_UNREAD);
			values.put(Columns.TYPE, sms.getType());
		}
		return values;
	}

	/**
	 * Reads the cursor's current row into a new message; the cursor must hold every column.
	 */
	public SMS formatCursor(Cursor cursor) {
		SMS sms = new SMS();
		// Columns are looked up by name, so their order in the query does not matter.
		sms.setId(cursor.getLong(cursor.getColumnIndex(Columns.ID)));
		sms.setBelong(cursor.getInt(cursor.getColumnIndex(Columns.BELONG)));
		sms.setBody(cursor.getString(cursor.getColumnIndex(Columns.BODY)));
		sms.setThreadId(cursor.getInt(cursor.getColumnIndex(Columns.THREAD_ID)));
		sms.setDate(cursor.getLong(cursor.getColumnIndex(Columns.DATE)));
		sms.setAddress(cursor.getString(cursor.getColumnIndex(Columns.ADDRESS)));
		// Any stored value other than SMS_READ, including SMS_UNREAD, reads back as unread.
		sms.setRead(cursor.getInt(cursor.getColumnIndex(Columns.READ)) == SmsReadType.SMS_READ);
		sms.setType(cursor.getInt(cursor.getColumnIndex(Columns.TYPE)));
		return sms;
	}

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

	public String getBody() {
		return body;
	}

	public void setBody(String body) {
		this.body = body;
	}

	public int getThreadId() {
		return threadId;
	}

	public void setThreadId(int threadId) {
		this.threadId = threadId;
	}

	public long getDate() {
		return date;
	}

	public void setDate(long date) {
		this.date = date;
	}

	public String getAddress() {
		return address;
	}

	public void setAddress(String address) {
		this.address = address;
	}

	public boolean isRead() {
		return read;
	}

	public void setRead(boolean read) {
		this.read = read;
	}

	public int getType() {
		return type;
	}

	public void setType(int type) {
		this.type = type;
	}
}
