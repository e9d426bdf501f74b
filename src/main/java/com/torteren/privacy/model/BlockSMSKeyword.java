/*
 * Describes one stored SMS-blocking keyword and the block_sms_keyword table behind it. The class
 * holds schema and projection constants and converts between the model and ContentValues or a
 * Cursor row. queryAll reads every row through the content resolver at CONTENT_URI and converts
 * each one with formatFromCursor.
 */
package com.torteren.privacy.model;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.net.Uri;
import android.text.TextUtils;

import com.torteren.privacy.database.DatabaseProvider;

import java.util.ArrayList;
import java.util.List;

public class BlockSMSKeyword {

	private static final String TAG = BlockSMSKeyword.class.getSimpleName();
	
	/**
	 * Appends the table name to DatabaseProvider's head URI; queryAll reads from this address.
	 */
	public static Uri CONTENT_URI = Uri.withAppendedPath(
			DatabaseProvider.CONTENT_HEAD_URI, "block_sms_keyword");
	
	private int id;
	
	private String keyword;
	
	public class Columns{
		public static final String ID = "id";
		public static final String KEYWORD = "keyword";
	}
	
	public static final String TABLE_NAME = "block_sms_keyword";

	public static final String[] PROJECTION = {
			Columns.ID,
			Columns.KEYWORD,
		};
	
	/**
	 * The id is assigned by SQLite through AUTOINCREMENT, which is why buildContentValues leaves
	 * it out.
	 */
	public static final String STATEMENT_CREATE_TABLE = "CREATE TABLE IF NOT EXISTS " + TABLE_NAME
            + "(" + Columns.ID + " INTEGER PRIMARY KEY AUTOINCREMENT,"
            + Columns.KEYWORD + " TEXT)";
	
	
	public BlockSMSKeyword() {
	}
	
	public BlockSMSKeyword(int id, String keyword) {
		this.id = id;
		this.keyword = keyword;
	}
	
	public int getId() {
		return id;
	}

	public void setId(int id) {
		this.id = id;
	}

	public String getKeyword() {
		return keyword;
	}

	public void setKeyword(String keyword) {
		this.keyword = keyword;
	}
	

	
	/**
	 * Two keywords are equal when their text matches, null included; a null or any other type
	 * falls back to identity comparison.
	 */
	@Override
	public boolean equals(Object o) {
		if (o == null || !(o instanceof BlockSMSKeyword)) {
			return super.equals(o);
		}
		return TextUtils.equals(this.keyword, ((BlockSMSKeyword) o).keyword);
	}

	/** Hashes the keyword, as equals compares it. */
	@Override
	public int hashCode() {
		return keyword == null ? 0 : keyword.hashCode();
	}

	/**
	 * Null gives null; only the keyword is put, so an insert gets a fresh id and an update leaves
	 * the id untouched.
	 */
	public static ContentValues buildContentValues(BlockSMSKeyword model){
		ContentValues value = null;
		if(model != null) {
			value = new ContentValues();
			value.put(Columns.KEYWORD, model.getKeyword());
		}
		return value;
	}
	
	/**
	 * Reads the row the cursor is on, so the caller must first move it to a row that holds both
	 * the ID and KEYWORD columns; a null cursor gives null.
	 */
	public static BlockSMSKeyword formatFromCursor(Cursor cursor){
		BlockSMSKeyword model = null;
		if(cursor != null) {
			model = new BlockSMSKeyword();
			model.setId(cursor.getInt(cursor.getColumnIndex(Columns.ID)));
			model.setKeyword(cursor.getString(cursor.getColumnIndex(Columns.KEYWORD)));
		}
		return model;
	}

	/**
	 * Every stored keyword, in the order they were added.
	 */
	public static List<BlockSMSKeyword> queryAll(Context context) {
		List<BlockSMSKeyword> list = new ArrayList<BlockSMSKeyword>();
		Cursor cursor = context.getContentResolver().query(CONTENT_URI, PROJECTION, null, null, Columns.ID + " asc");
		// A null cursor or no rows yields an empty list, never null; the cursor is closed after
		// the last row.
		if (cursor != null) {
			while (cursor.moveToNext()) {
				list.add(formatFromCursor(cursor));
			}
			cursor.close();
		}
		return list;
	}
}
