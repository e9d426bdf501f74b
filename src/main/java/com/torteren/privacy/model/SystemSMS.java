/*
 * Converts rows of the phone's SMS store into SystemSMS objects and back. formatCursor reads every
 * column in PROJECTION. buildContentValuesForSystem writes the five core fields.
 * buildContentValues adds the backup-only fields on top of those five, so a change to the core set
 * changes both. The read flag is stored as SmsReadType.SMS_READ or SMS_UNREAD in both directions.
 */
package com.torteren.privacy.model;

import android.content.ContentValues;
import android.database.Cursor;

import com.torteren.privacy.model.type.SmsReadType;

/**
 * One message of the phone's SMS store (content://sms), with the fields a backup keeps. name,
 * smsCount and isSelected belong to the screens that list messages and are never stored.
 */
public class SystemSMS {

	/**
	 * Names of the system store's columns; PROJECTION and formatCursor must keep using the same
	 * set.
	 */
	public class Columns {
		public static final String ID = "_id";
		public static final String THREAD_ID = "thread_id";
		public static final String ADDRESS = "address";
		public static final String PERSON = "person";
		public static final String DATE = "date";
		public static final String PROTOCOL = "protocol";
		public static final String READ = "read";
		public static final String STATUS = "status";
		public static final String TYPE = "type";
		public static final String REPLY_PATH_PRESENT = "reply_path_present";
		public static final String BODY = "body";
		public static final String LOCKED = "locked";
	}

	/**
	 * Queries should pass this list so that every column formatCursor reads is present.
	 */
	public static final String[] PROJECTION = { Columns.ID, Columns.THREAD_ID, Columns.ADDRESS, Columns.PERSON,
			Columns.DATE, Columns.PROTOCOL, Columns.READ, Columns.STATUS, Columns.TYPE, Columns.REPLY_PATH_PRESENT,
			Columns.BODY, Columns.LOCKED };

	private long id;
	private int threadId;
	private String address;
	private long person;
	private long date;
	private int protocol;
	private boolean read;
	private int status;
	private int type;
	private int replyPathPresent;
	private String body;
	private int locked;
	private String name;
	private int smsCount;
	private boolean isSelected;

	/**
	 * Reads the cursor's current row; the cursor must hold every column of PROJECTION.
	 */
	public static SystemSMS formatCursor(Cursor cursor) {
		// Every column is looked up by name, so their order in the cursor does not matter, but a
		// missing one makes its read fail.
		SystemSMS sms = new SystemSMS();
		sms.setId(cursor.getLong(cursor.getColumnIndex(Columns.ID)));
		sms.setThreadId(cursor.getInt(cursor.getColumnIndex(Columns.THREAD_ID)));
		sms.setAddress(cursor.getString(cursor.getColumnIndex(Columns.ADDRESS)));
		sms.setPerson(cursor.getLong(cursor.getColumnIndex(Columns.PERSON)));
		sms.setDate(cursor.getLong(cursor.getColumnIndex(Columns.DATE)));
		sms.setProtocol(cursor.getInt(cursor.getColumnIndex(Columns.PROTOCOL)));
		// Only the exact SMS_READ value counts as read; anything else becomes unread.
		sms.setRead(cursor.getInt(cursor.getColumnIndex(Columns.READ)) == SmsReadType.SMS_READ);
		sms.setStatus(cursor.getInt(cursor.getColumnIndex(Columns.STATUS)));
		sms.setType(cursor.getInt(cursor.getColumnIndex(Columns.TYPE)));
		// Kept as the raw int from the store and written back unchanged by buildContentValues.
		sms.setReplyPathPresent(cursor.getInt(cursor.getColumnIndex(Columns.REPLY_PATH_PRESENT)));
		sms.setBody(cursor.getString(cursor.getColumnIndex(Columns.BODY)));
		sms.setLocked(cursor.getInt(cursor.getColumnIndex(Columns.LOCKED)));
		return sms;
	}

	/**
	 * The same reading for a cursor queried with a null projection.
	 */
	public static SystemSMS formatCursorForSms(Cursor cursor) {
		// Reading by name also works with a null projection, which returns all columns, as long as
		// these are among them.
		return formatCursor(cursor);
	}

	/**
	 * Values of a restored backup message. _id and thread_id are left out: the store assigns them.
	 */
	public static ContentValues buildContentValues(SystemSMS sms) {
		// Starts from the core five values; a null message gives null here, and the extra puts are
		// then skipped.
		ContentValues values = buildContentValuesForSystem(sms);
		if (values != null) {
			// These five fields are written only for a restored backup, not when a message is
			// moved back through buildContentValuesForSystem.
			values.put(Columns.PERSON, sms.getPerson());
			values.put(Columns.PROTOCOL, sms.getProtocol());
			values.put(Columns.STATUS, sms.getStatus());
			values.put(Columns.REPLY_PATH_PRESENT, sms.getReplyPathPresent());
			values.put(Columns.LOCKED, sms.getLocked());
		}
		return values;
	}

	/**
	 * Values of a message moved back into the phone's store: address, body, date, read and type.
	 */
	public static ContentValues buildContentValuesForSystem(SystemSMS sms) {
		// A null message gives null, so callers must check before inserting.
		ContentValues values = null;
		if (sms != null) {
			values = new ContentValues();
			values.put(Columns.ADDRESS, sms.getAddress());
			values.put(Columns.BODY, sms.getBody());
			values.put(Columns.DATE, sms.getDate());
			// The boolean becomes SMS_READ or SMS_UNREAD, the same encoding formatCursor reads.
			values.put(Columns.READ, sms.isRead() ? SmsReadType.SMS_READ : SmsReadType.SMS_UNREAD);
			values.put(Columns.TYPE, sms.getType());
		}
		return values;
	}

	public long getId() {
		return id;
	}

	public void setId(long id) {
		this.id = id;
	}

	public int getThreadId() {
		return threadId;
	}

	public void setThreadId(int threadId) {
		this.threadId = threadId;
	}

	public String getAddress() {
		return address;
	}

	public void setAddress(String address) {
		this.address = address;
	}

	public long getPerson() {
		return person;
	}

	public void setPerson(long person) {
		this.person = person;
	}

	public long getDate() {
		return date;
	}

	public void setDate(long date) {
		this.date = date;
	}

	public int getProtocol() {
		return protocol;
	}

	public void setProtocol(int protocol) {
		this.protocol = protocol;
	}

	public boolean isRead() {
		return read;
	}

	public void setRead(boolean read) {
		this.read = read;
	}

	public int getStatus() {
		return status;
	}

	public void setStatus(int status) {
		this.status = status;
	}

	public int getType() {
		return type;
	}

	public void setType(int type) {
		this.type = type;
	}

	public int getReplyPathPresent() {
		return replyPathPresent;
	}

	public void setReplyPathPresent(int replyPathPresent) {
		this.replyPathPresent = replyPathPresent;
	}

	public String getBody() {
		return body;
	}

	public void setBody(String body) {
		this.body = body;
	}

	public int getLocked() {
		return locked;
	}

	public void setLocked(int locked) {
		this.locked = locked;
	}

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	public int getSmsCount() {
		return smsCount;
	}

	public void setSmsCount(int smsCount) {
		this.smsCount = smsCount;
	}

	public boolean isSelected() {
		return isSelected;
	}

	public void setSelected(boolean isSelected) {
		this.isSelected = isSelected;
	}
}
