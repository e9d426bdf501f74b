/*
 * Describes one call record and the calls table that holds it. The class holds schema and
 * projection constants and the column names shared with cursors, and converts between the model
 * and ContentValues or Cursor rows. buildContentValues and formatCallLog are the write and read
 * pair for this table. formatCallLogForSystem reads a narrower row carrying only date, looked
 * flag, number and type.
 */
package com.torteren.privacy.model;

import android.content.ContentValues;
import android.database.Cursor;
import android.net.Uri;

import com.torteren.privacy.database.DatabaseProvider;

import java.io.Serializable;

public class CallLog implements Serializable {

	private static final String TAG = CallLog.class.getSimpleName();

	public static Uri CONTENT_URI = Uri.withAppendedPath(
			DatabaseProvider.CONTENT_HEAD_URI, "calls");

	private static final long serialVersionUID = 4091920316992497663L;
	private long id;

	private int belong;

	private String number;

	private String numberFormatted;

	private long date;

	private boolean unLooked;

	private int type;

	/**
	 * Kept only in memory: no column holds it, and none of the conversions read or write it.
	 */
	private boolean isSelected;// 记录是否是选中的电话日志

	public class Columns {
		public static final String ID = "id";
		public static final String BELONG = "belong";
		public static final String NUMBER = "number";
		public static final String NUMBER_FORMATTED = "number_formatted";
		public static final String DATE = "date";
		/**
		 * Holds the unLooked flag under this name; buildContentValues writes isUnLooked() here and
		 * both readers set unLooked from it.
		 */
		public static final String LOOKED = "is_looked";
		public static final String TYPE = "type";
	}
	public static final String TABLE_NAME = "calls";

	public static final String[] PROJECTION = { Columns.ID, Columns.BELONG,
			Columns.NUMBER, Columns.NUMBER_FORMATTED, Columns.DATE, Columns.LOOKED, 
			Columns.TYPE };

	/**
	 * The id column is AUTOINCREMENT, so each row gets its id from SQLite.
	 */
	public static final String STATEMENT_CREATE_TABLE = "CREATE TABLE IF NOT EXISTS "
			+ TABLE_NAME
			+ "("
			+ Columns.ID
			+ " INTEGER PRIMARY KEY AUTOINCREMENT,"
			+ Columns.BELONG
			+ " INTEGER,"
			+ Columns.NUMBER
			+ " TEXT,"
			+ Columns.NUMBER_FORMATTED
			+ " TEXT,"
			+ Columns.DATE
			+ " LONG,"
			+ Columns.LOOKED
			+ " BOOLEAN,"
			+ Columns.TYPE + " INTEGER)";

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

	public String getNumber() {
		return number;
	}

	public void setNumber(String number) {
		this.number = number;
	}

	public String getNumberFormatted() {
		return numberFormatted;
	}

	public void setNumberFormatted(String numberFormatted) {
		this.numberFormatted = numberFormatted;
	}

	public long getDate() {
		return date;
	}

	public void setDate(long date) {
		this.date = date;
	}

	public boolean isUnLooked() {
		return unLooked;
	}

	public void setUnLooked(boolean unLooked) {
		this.unLooked = unLooked;
	}

	public int getType() {
		return type;
	}

	public void setType(int type) {
		this.type = type;
	}

	public boolean isSelected() {
		return isSelected;
	}

	public void setSelected(boolean isSelected) {
		this.isSelected = isSelected;
	}

	/**
	 * @param cv <br>
	 *            CallLog中getId()的值会忽略<br>
	 */
	public static ContentValues buildContentValues(CallLog cv) {
		// Null gives null rather than an empty set of values.
		ContentValues value = null;
		if (cv != null) {
			value = new ContentValues();
			value.put(Columns.BELONG, cv.getBelong());
			value.put(Columns.NUMBER, cv.getNumber());
			value.put(Columns.NUMBER_FORMATTED, cv.getNumberFormatted());
			value.put(Columns.DATE, cv.getDate());
			// Put as a Boolean, which SQLite keeps as 1 or 0; the readers map 1 back to true.
			value.put(Columns.LOOKED, cv.isUnLooked());
			value.put(Columns.TYPE, cv.getType());
		}
		return value;
	}

	/**
	 * Reads the current row, which must carry every column in PROJECTION; the cursor must not be
	 * null.
	 */
	public static CallLog formatCallLog(Cursor cursor) {
		CallLog model = new CallLog();
		model.setId(cursor.getLong(cursor.getColumnIndex(Columns.ID)));
		model.setDate(cursor.getLong(cursor.getColumnIndex(Columns.DATE)));
		model.setBelong(cursor.getInt(cursor.getColumnIndex(Columns.BELONG)));
		// Any stored value other than 1, for example 0 or 2, reads back as false.
		model.setUnLooked(cursor.getInt(cursor.getColumnIndex(Columns.LOOKED)) == 1);
		
		model.setNumber(cursor.getString(cursor.getColumnIndex(Columns.NUMBER)));
		model.setNumberFormatted(cursor.getString(cursor.getColumnIndex(Columns.NUMBER_FORMATTED)));
		model.setType(cursor.getInt(cursor.getColumnIndex(Columns.TYPE)));
		return model;
	}

	/**
	 * Fills only date, looked flag, number and type, so id and belong stay 0 and the formatted
	 * number stays null. The row needs just those four columns under these names.
	 */
	public static CallLog formatCallLogForSystem(Cursor cursor) {
		CallLog model = new CallLog();
		model.setDate(cursor.getLong(cursor.getColumnIndex(Columns.DATE)));
		model.setUnLooked(cursor.getInt(cursor.getColumnIndex(Columns.LOOKED)) == 1);
		model.setNumber(cursor.getString(cursor.getColumnIndex(Columns.NUMBER)));
		model.setType(cursor.getInt(cursor.getColumnIndex(Columns.TYPE)));
		return model;
	}
}
