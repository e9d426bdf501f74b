/*
 * Holds one call-log entry and converts it to and from database rows: the app's own
 * system_call_log table, defined by STATEMENT_CREATE_TABLE, and rows read with
 * CALL_LOG_PROJECTION. Two builders produce ContentValues with different column sets, and two
 * cursor readers fill different subsets of fields, so which fields are set depends on the path
 * taken. formatCursor formats the number and may fill a missing name through the SystemManager
 * singleton. formatCursorForCallLog keeps the raw number and reads the new flag. The two count
 * fields and the selection flag live only in memory.
 */
package com.torteren.privacy.model;

import android.content.ContentValues;
import android.database.Cursor;
import android.net.Uri;

import com.telnotra.util.LogHelper;
import com.telnotra.util.phonenumber.FormatPhoneNumberUtils;
import com.torteren.privacy.database.DatabaseProvider;
import com.torteren.privacy.database.SystemManager;

public class SystemCallLog  {





	
	
	public class Columns {
		public static final String NUMBER_TYPE = "number_type";
		public static final String IS_NEW = "new";
		public static final String ID = "_id";
		public static final String NAME = "name";
		public static final String NUMBER = "number";
		public static final String NUMBER_LABEL = "number_label";
		public static final String TYPE = "type";
		public static final String DATE = "date";
		public static final String CONTACT_ID = "contactId";
		public static final String DURATION = "duration";
		
		
	}

	public static final String TABLE_NAME = "system_call_log";

	public static Uri CONTENT_URI = Uri.withAppendedPath(DatabaseProvider.CONTENT_HEAD_URI, TABLE_NAME);

	private static final String TAG = SystemCallLog.class.getSimpleName();
	/**
	 * SQLite gives the declared types BOOLEAN and LONG NUMERIC affinity, so the new flag and the
	 * long values are stored as integers.
	 */
	public static final String STATEMENT_CREATE_TABLE = "CREATE TABLE IF NOT EXISTS " + TABLE_NAME + "(" + Columns.ID
			+ " INTEGER PRIMARY KEY AUTOINCREMENT," 
			+ Columns.CONTACT_ID + " LONG,"
			+ Columns.NUMBER_TYPE + " INTEGER," 
			+ Columns.IS_NEW + " BOOLEAN," 
			+ Columns.DURATION + " LONG," 
			+ Columns.NUMBER_LABEL + " TEXT," 
			+ Columns.NAME + " TEXT," 
			+ Columns.NUMBER + " TEXT," 
			+ Columns.TYPE + " INTEGER," 
			+ Columns.DATE + " LONG)";

	
	// Column names of the system call log provider
	public static final String[] CALL_LOG_PROJECTION = {
		"numbertype",
		Columns.IS_NEW,
		Columns.DURATION,
		Columns.ID,
		"numberlabel",
		Columns.NAME,
		Columns.NUMBER,
		Columns.TYPE,
		Columns.DATE
	};
	
	public static final String SORT_ORDER_GROUP_BY_NUMBER = "group_by_number";
	private long id;
	private long contactId;
	private int numberType;
	private boolean isNew;
	private String numberLabel;
	private String name;
	private String number;
	private int type;
	private long date;
	private boolean isSelected;
	private int duration;
	/**
	 * Neither count is a column of the table. They are set only through their setters or the
	 * three-argument constructor.
	 */
	private int sumMissedCalllogs;
	private int sumCalllogs;
	
	
	public int getDuration() {
		return duration;
	}

	public void setDuration(int duration) {
		this.duration = duration;
	}

	public int getSumMissedCalllogs() {
		return sumMissedCalllogs;
	}

	public void setSumMissedCalllogs(int sumMissedCalllogs) {
		this.sumMissedCalllogs = sumMissedCalllogs;
	}

	public int getSumCalllogs() {
		return sumCalllogs;
	}

	public void setSumCalllogs(int sumCalllogs) {
		this.sumCalllogs = sumCalllogs;
	}


	/**
	 * Every field not passed in keeps its default of 0, false or null.
	 */
	public SystemCallLog(String name, String number, int sumCalllogs) {
		this.name = name;
		this.number = number;
		this.sumCalllogs = sumCalllogs;
	}

	public SystemCallLog() {

	}

	public SystemCallLog(String name, String number) {
		this.name = name;
		this.number = number;
	}


	public boolean isSelected() {
		return isSelected;
	}

	public void setSelected(boolean isSelected) {
		this.isSelected = isSelected;
	}
	
	
	/**
	 * Puts _id along with type, date, duration and number. An insert carrying an explicit _id
	 * keeps that id instead of taking an AUTOINCREMENT one. Name and the new flag are not written.
	 */
	public static ContentValues buildContentValues(SystemCallLog systemCallLog){
		ContentValues values = null;
		if (systemCallLog != null) {
			values = new ContentValues();
			values.put(Columns.ID, systemCallLog.getId());
			values.put(Columns.TYPE, systemCallLog.getType());
			values.put(Columns.DATE, systemCallLog.getDate());
			values.put(Columns.DURATION, systemCallLog.getDuration());
			values.put(Columns.NUMBER, systemCallLog.getNumber());
		} 
		return values;
	}
	
	/**
	 * Differs from buildContentValues by leaving out _id and adding the new flag as a Boolean
	 * value.
	 */
	public static ContentValues buildContentValuesForSys(SystemCallLog systemCallLog){
		ContentValues values = null;
		if (systemCallLog != null) {
			values = new ContentValues();
			values.put(Columns.TYPE, systemCallLog.getType());
			values.put(Columns.DATE, systemCallLog.getDate());
			values.put(Columns.DURATION, systemCallLog.getDuration());
			values.put(Columns.IS_NEW, systemCallLog.isNew());
			values.put(Columns.NUMBER, systemCallLog.getNumber());
		} 
		return values;
	}
	
	/**
	 * Needs a non-null cursor positioned on a row that holds _id, date, duration, number, name and
	 * type. The stored number goes through FormatPhoneNumberUtils.formatNumber. When the name
	 * column is null, the raw unformatted number is passed twice to SystemManager.getNameByNumber
	 * and its result becomes the name. Both branches log at error level. isNew, numberType and
	 * numberLabel are not read here.
	 */
	public static SystemCallLog formatCursor(Cursor cursor){	
		SystemCallLog syCallLog = new SystemCallLog();
		syCallLog.setId(cursor.getInt(cursor.getColumnIndex(Columns.ID)));
		syCallLog.setDate(cursor.getLong(cursor.getColumnIndex(Columns.DATE)));
		syCallLog.setDuration(cursor.getInt(cursor.getColumnIndex(Columns.DURATION)));
		syCallLog.setNumber(FormatPhoneNumberUtils.formatNumber(cursor.getString(cursor.getColumnIndex(Columns.NUMBER))));
		if(cursor.getString(cursor.getColumnIndex(Columns.NAME)) == null){
			String num = cursor.getString(cursor.getColumnIndex(Columns.NUMBER));
			String nameRet = SystemManager.getInstance().getNameByNumber(num , num);
	
			syCallLog.setName(nameRet);
			LogHelper.e(TAG, "系统call表中name字段为空");
		}else {
			
			syCallLog.setName(cursor.getString(cursor.getColumnIndex(Columns.NAME)));
			LogHelper.e(TAG, "系统call表中name字段为："+cursor.getString(cursor.getColumnIndex(Columns.NAME)));
			
		}
		syCallLog.setType(cursor.getInt(cursor.getColumnIndex(Columns.TYPE)));
		
		return syCallLog;
	}
	
	/**
	 * Reads _id, date, the raw unformatted number, type and the new flag. Name, duration and the
	 * counts stay at their defaults. Only the integer 1 sets isNew, so 0 or any other value gives
	 * false.
	 */
	public static SystemCallLog formatCursorForCallLog(Cursor cursor){	
		SystemCallLog syCallLog = new SystemCallLog();
		syCallLog.setId(cursor.getInt(cursor.getColumnIndex(Columns.ID)));
		syCallLog.setDate(cursor.getLong(cursor.getColumnIndex(Columns.DATE)));
		syCallLog.setNumber(cursor.getString(cursor.getColumnIndex(Columns.NUMBER)));
		syCallLog.setType(cursor.getInt(cursor.getColumnIndex(Columns.TYPE)));
		boolean isNew = false;
		if (cursor.getInt(cursor.getColumnIndex(Columns.IS_NEW)) == 1) {
			isNew = true;
		} else {
			isNew = false;
		}
		syCallLog.setNew(isNew);
		return syCallLog;
	}

	public int getNumberType() {
		return numberType;
	}

	public void setNumberType(int numberType) {
		this.numberType = numberType;
	}

	public boolean isNew() {
		return isNew;
	}

	public void setNew(boolean isNew) {
		this.isNew = isNew;
	}

	public long getContactId() {
		return contactId;
	}

	public void setContactId(long contactId) {
		this.contactId = contactId;
	}

	

	public long getId() {
		return id;
	}

	public void setId(long id) {
		this.id = id;
	}

	public String getNumberLabel() {
		return numberLabel;
	}

	public void setNumberLabel(String numberLabel) {
		this.numberLabel = numberLabel;
	}

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	public String getNumber() {
		return number;
	}

	public void setNumber(String number) {
		this.number = number;
	}

	public int getType() {
		return type;
	}

	public void setType(int type) {
		this.type = type;
	}

	public long getDate() {
		return date;
	}

	public void setDate(long date) {
		this.date = date;
	}

	
}
