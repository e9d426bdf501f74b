/*
 * Maps one row of the contacts table to and from a serializable Java object. Callers pass a
 * BelongType code. For inserts and updates, buildContentValues or buildContentValuesForUpdate uses
 * it to pick a column set, and for reads formatContactCursor uses it to pick which columns to copy
 * from the cursor's current row. The black-list set carries block_type and the privacy set carries
 * the handling-type column. So one Contact holds both type fields, but each path writes or reads
 * only one of them. The create statement, both projections, the builders and the readers all take
 * their names from Columns.
 */
package com.torteren.privacy.model;

import android.content.ContentValues;
import android.database.Cursor;
import android.net.Uri;

import com.telnotra.util.LogHelper;
import com.torteren.privacy.database.DatabaseProvider;
import com.torteren.privacy.model.type.BelongType;

import java.io.Serializable;

public class Contact implements Serializable {



	private static final long serialVersionUID = 3543308556946425892L;

	private static final String TAG = Contact.class.getSimpleName();



	public class Columns {

		public static final String ID = "_id";
		public static final String BELONG = "belong";
		public static final String NAME = "name";
		public static final String NUMBER = "number";
		public static final String NUMBER_FORMATTED = "number_formatted";
		public static final String HANDING_TYPE = "hangding_type";
		public static final String BLOCK_TYPE = "block_type";
	}

	public static final String TABLE_NAME = "contacts";

	/**
	 * Built by appending the table name as a path segment to the provider's head URI, so it is
	 * that URI followed by "/contacts".
	 */
	public static Uri CONTENT_URI = Uri.withAppendedPath(DatabaseProvider.CONTENT_HEAD_URI, TABLE_NAME);

	/**
	 * Because of IF NOT EXISTS, a table that already exists keeps its old columns. Changing a
	 * Columns value therefore breaks reads and writes against it rather than reshaping the table.
	 */
	public static final String STATEMENT_CREATE_TABLE = "CREATE TABLE IF NOT EXISTS " + TABLE_NAME + "(" + Columns.ID
			+ " INTEGER PRIMARY KEY AUTOINCREMENT," 
			+ Columns.BELONG + " INTEGER,"
			+ Columns.NAME + " TEXT,"
			+ Columns.NUMBER + " TEXT," 
			+ Columns.NUMBER_FORMATTED + " TEXT," 
			+ Columns.HANDING_TYPE + " INTEGER,"
			+ Columns.BLOCK_TYPE + " INTEGER)";

	
	/**
	 * Lists the columns formatBlockCursor reads. It has no handling-type column, so a cursor built
	 * from it fits BELONG_BLACK_LIST reads but not formatAllCursor, which needs both type columns.
	 */
	public static final String[] BLOCK_PROJECTION = {
		Columns.ID,
		Columns.BELONG,
		Columns.NAME,
		Columns.NUMBER,
		Columns.NUMBER_FORMATTED,
		Columns.BLOCK_TYPE
	};
	
	/**
	 * Mirror of BLOCK_PROJECTION for formatPrivateCursor, with the handling-type column in place
	 * of block_type.
	 */
	public static final String[] PRIVATE_PROJECTION = {
		Columns.ID,
		Columns.BELONG,
		Columns.NAME,
		Columns.NUMBER,
		Columns.NUMBER_FORMATTED,
		Columns.HANDING_TYPE
	};
	
	/**
	 * The row's _id. Only the ForUpdate builders write it, so an insert built by
	 * buildContentValues leaves the key to AUTOINCREMENT.
	 */
	private long id;
	private String name;
	private String number;
	private int hangdingType;
	
	/**
	 * Stored exactly as set and independent of the feature code passed to the builders, which
	 * decides only which type column is written.
	 */
	private int belong;
	private String numberFormatted;
	private int blockType;
	/**
	 * Never put into ContentValues or printed by dump. It is not transient, so it does travel with
	 * Java serialization.
	 */
	private boolean isSelected;
	
	
	public enum blockTypes{
		blockCall,
		blockSms
	}
	
	
	/**
	 * Insert values for the black-list path: belong, name, number, formatted number and
	 * block_type, with no _id and no handling type. A null contact gives null after a verbose log.
	 */
	private static ContentValues buildBlockContentValues(Contact contact){
		ContentValues values = null;
		if (contact != null) {
			values = new ContentValues();
			values.put(Columns.BELONG, contact.getBelong());
			values.put(Columns.NAME, contact.getName());
			values.put(Columns.NUMBER, contact.getNumber());
			values.put(Columns.NUMBER_FORMATTED, contact.getNumberFormatted());
			values.put(Columns.BLOCK_TYPE, contact.getBlockType());
		} else {
			LogHelper.v(TAG, "[buildBlockContentValues] contact is null");
		}
		return values;
	}
	
	/**
	 * Same as buildBlockContentValues, but writes the handling-type column instead of block_type.
	 */
	private static ContentValues buildPrivateContentValues(Contact contact){
		ContentValues values = null;
		if (contact != null) {
			values = new ContentValues();
			values.put(Columns.BELONG, contact.getBelong());
			values.put(Columns.NAME, contact.getName());
			values.put(Columns.NUMBER, contact.getNumber());
			values.put(Columns.NUMBER_FORMATTED, contact.getNumberFormatted());
			values.put(Columns.HANDING_TYPE, contact.getHangdingType());
		} else {
			LogHelper.v(TAG, "[buildPrivateContentValues] contact is null");
		}
		return values;
	}
	
	/**
	 * Only BELONG_BLACK_LIST and BELONG_PRIVACY pick a builder. Any other code, BELONG_ALL
	 * included, logs and returns null, so callers must null-check before using the values.
	 */
	public static ContentValues buildContentValues(Contact contact , int feature){
		ContentValues values = null;
		switch (feature)
		{
			case BelongType.BELONG_BLACK_LIST:
				values = buildBlockContentValues(contact);
				break;
				
			case BelongType.BELONG_PRIVACY:
				values = buildPrivateContentValues(contact);	
				break;
				
			default:
				LogHelper.v(TAG, "[buildContentValues] BelongType is error:"+feature);
				break;
				
		}
		return values;
	}
	
	/**
	 * Like buildBlockContentValues plus _id taken from getId(), which is 0 on a Contact that was
	 * never read from the database.
	 */
	private static ContentValues buildBlockContentValuesForUpdate(Contact contact){
		ContentValues values = null;
		if (contact != null) {
			values = new ContentValues();
			values.put(Columns.ID, contact.getId());
			values.put(Columns.BELONG, contact.getBelong());
			values.put(Columns.NAME, contact.getName());
			values.put(Columns.NUMBER, contact.getNumber());
			values.put(Columns.NUMBER_FORMATTED, contact.getNumberFormatted());
			values.put(Columns.BLOCK_TYPE, contact.getBlockType());
		} else {
			LogHelper.v(TAG, "[buildBlockContentValues] contact is null");
		}
		return values;
	}
	
	/**
	 * Privacy counterpart of buildBlockContentValuesForUpdate: _id plus the handling-type column.
	 */
	private static ContentValues buildPrivateContentValuesForUpdate(Contact contact){
		ContentValues values = null;
		if (contact != null) {
			values = new ContentValues();
			values.put(Columns.ID, contact.getId());
			values.put(Columns.BELONG, contact.getBelong());
			values.put(Columns.NAME, contact.getName());
			values.put(Columns.NUMBER, contact.getNumber());
			values.put(Columns.NUMBER_FORMATTED, contact.getNumberFormatted());
			values.put(Columns.HANDING_TYPE, contact.getHangdingType());
		} else {
			LogHelper.v(TAG, "[buildPrivateContentValues] contact is null");
		}
		return values;
	}
	
	/**
	 * Same feature codes as buildContentValues. Returns null for any other code or a null contact.
	 */
	public static ContentValues buildContentValuesForUpdate(Contact contact , int feature){
		ContentValues values = null;
		switch (feature)
		{
			case BelongType.BELONG_BLACK_LIST:
				values = buildBlockContentValuesForUpdate(contact);
				break;
				
			case BelongType.BELONG_PRIVACY:
				values = buildPrivateContentValuesForUpdate(contact);	
				break;
				
			default:
				LogHelper.v(TAG, "[buildContentValues] BelongType is error:"+feature);
				break;
				
		}
		return values;
	}
	
	
	
	/**
	 * Copies the row the cursor currently points at, so the caller must already have moved it onto
	 * a row. The handling type stays at its default 0 because this path never reads it.
	 */
	private static Contact formatBlockCursor(Cursor cursor) {
		Contact contact = null;
		if (cursor != null) {
			contact = new Contact();
			contact.setId(cursor.getLong(cursor.getColumnIndex(Contact.Columns.ID)));
			contact.setBelong(cursor.getInt(cursor.getColumnIndex(Contact.Columns.BELONG)));
			contact.setName(cursor.getString(cursor.getColumnIndex(Contact.Columns.NAME)));
			contact.setNumber(cursor.getString(cursor.getColumnIndex(Contact.Columns.NUMBER)));
			contact.setNumberFormatted(cursor.getString(cursor.getColumnIndex(Contact.Columns.NUMBER_FORMATTED)));
			contact.setBlockType(cursor.getInt(cursor.getColumnIndex(Contact.Columns.BLOCK_TYPE)));
			
		} else {
			LogHelper.v(TAG, "[formatBlockCursor] cursor is null");
		}
		return contact;
	}
	
	/**
	 * Privacy reader, so blockType keeps its default 0 here.
	 */
	private static Contact formatPrivateCursor(Cursor cursor) {
		Contact contact = null;
		if (cursor != null) {
			contact = new Contact();
			contact.setId(cursor.getLong(cursor.getColumnIndex(Contact.Columns.ID)));
			contact.setBelong(cursor.getInt(cursor.getColumnIndex(Contact.Columns.BELONG)));
			contact.setName(cursor.getString(cursor.getColumnIndex(Contact.Columns.NAME)));
			contact.setNumber(cursor.getString(cursor.getColumnIndex(Contact.Columns.NUMBER)));
			contact.setNumberFormatted(cursor.getString(cursor.getColumnIndex(Contact.Columns.NUMBER_FORMATTED)));
			contact.setHangdingType(cursor.getInt(cursor.getColumnIndex(Contact.Columns.HANDING_TYPE)));
			
		} else {
			LogHelper.v(TAG, "[formatPrivateCursor] cursor is null");
		}
		return contact;
	}
	
	/**
	 * Reads all seven columns, so the cursor must include both type columns. getColumnIndex
	 * returns -1 for any column the query did not select.
	 */
	private static Contact formatAllCursor(Cursor cursor) {
		Contact contact = null;
		if (cursor != null) {
			contact = new Contact();
			contact.setId(cursor.getLong(cursor.getColumnIndex(Contact.Columns.ID)));
			contact.setBelong(cursor.getInt(cursor.getColumnIndex(Contact.Columns.BELONG)));
			contact.setName(cursor.getString(cursor.getColumnIndex(Contact.Columns.NAME)));
			contact.setNumber(cursor.getString(cursor.getColumnIndex(Contact.Columns.NUMBER)));
			contact.setNumberFormatted(cursor.getString(cursor.getColumnIndex(Contact.Columns.NUMBER_FORMATTED)));
			contact.setHangdingType(cursor.getInt(cursor.getColumnIndex(Contact.Columns.HANDING_TYPE)));
			contact.setBlockType(cursor.getInt(cursor.getColumnIndex(Contact.Columns.BLOCK_TYPE)));
		} else {
			LogHelper.v(TAG, "[formatPrivateCursor] cursor is null");
		}
		return contact;
	}
	
	/**
	 * Unlike the builders, this switch also accepts BELONG_ALL. For example, BELONG_PRIVACY on a
	 * row whose handling type is 2 gives a Contact with getHangdingType() 2 and getBlockType() 0.
	 * Unknown codes log and return null.
	 */
	public static Contact formatContactCursor(Cursor cursor , int type){
		Contact contact = null;
		switch (type)
		{
			case BelongType.BELONG_BLACK_LIST:
				contact = formatBlockCursor(cursor);
				break;
				
			case BelongType.BELONG_PRIVACY:
				contact = formatPrivateCursor(cursor);
				break;
			
			case BelongType.BELONG_ALL:
				contact = formatAllCursor(cursor);
				break;
				
				
			default:
				LogHelper.v(TAG, "[formatContactCursor] BelongType is error:"+type);
		
		}
		return contact;

	}
	

	public long getId() {
		return id;
	}

	public void setId(long id) {
		this.id = id;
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



	public int getHangdingType() {
		return hangdingType;
	}



	public void setHangdingType(int hangding) {
		this.hangdingType = hangding;
	}

	
	public int getBelong() {
		return belong;
	}



	public void setBelong(int belong) {
		this.belong = belong;
	}



	public String getNumberFormatted() {
		return numberFormatted;
	}

	public void setNumberFormatted(String numberFormatted) {
		this.numberFormatted = numberFormatted;
	}

	public int getBlockType() {
		return blockType;
	}

	public void setBlockType(int block) {
		this.blockType = block;
	}
	

	/**
	 * Builds newline-separated "field = value" text for the seven persisted fields. String
	 * concatenation prints null strings as "null".
	 */
	public String dump() {
		String ret = "id = " + id;
		ret += "\nbelong = " + belong;
		ret += "\nname = " + name;
		ret += "\nnumber = " + number;
		ret += "\nnumberFormatted = " + numberFormatted;
		ret += "\nhangdingType = " + hangdingType;
		ret += "\nblockType = " + blockType;
		return ret;
	}

	public boolean isSelected() {
		return isSelected;
	}

	public void setSelected(boolean isSelected) {
		this.isSelected = isSelected;
	}


}
