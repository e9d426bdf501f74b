/*
 * Serves the SMS, conversations, call-log and contacts URIs from one in-memory SQLite database
 * that register replaces, mapping each URI to a table or view through table().
 */
package phone;

import android.content.ContentProvider;
import android.content.ContentUris;
import android.content.ContentValues;
import android.content.pm.ProviderInfo;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.net.Uri;
import android.provider.ContactsContract.CommonDataKinds.Email;
import android.provider.ContactsContract.CommonDataKinds.Phone;
import android.provider.ContactsContract.CommonDataKinds.StructuredName;
import android.telephony.PhoneNumberUtils;
import android.text.TextUtils;

import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowContentResolver;

import java.util.List;

/**
 * Stand-in for the phone's own stores: its SMS store with threads and canonical addresses
 * ("sms", "mms-sms"), its call log ("call_log") and its contacts ("com.android.contacts"), in one
 * in-memory SQLite database. It serves the URIs, columns and orders that the app asks of the phone,
 * with the phone's behaviour that the app relies on: an SMS gets its thread, lists come newest
 * first, a phone row gets its normalised number, and each change is told to the observers.
 */
public class PhoneProvider extends ContentProvider {

	static final String[] AUTHORITIES = { "sms", "mms-sms", "call_log", "com.android.contacts" };

	private static final String[] SCHEMA = {
			"CREATE TABLE sms(_id INTEGER PRIMARY KEY AUTOINCREMENT, thread_id INTEGER, address TEXT,"
					+ " person INTEGER, date INTEGER, protocol INTEGER, read INTEGER DEFAULT 0,"
					+ " status INTEGER DEFAULT -1, type INTEGER, reply_path_present INTEGER, body TEXT,"
					+ " locked INTEGER DEFAULT 0)",
			"CREATE TABLE canonical_addresses(_id INTEGER PRIMARY KEY AUTOINCREMENT, address TEXT)",
			"CREATE TABLE threads(_id INTEGER PRIMARY KEY AUTOINCREMENT, recipient_ids TEXT)",
			// a thread that holds no message any more is gone, as on the phone
			"CREATE VIEW conversations AS SELECT t._id AS _id, t.recipient_ids AS recipient_ids,"
					+ " (SELECT COUNT(*) FROM sms WHERE thread_id = t._id) AS message_count,"
					+ " (SELECT COUNT(*) = 0 FROM sms WHERE thread_id = t._id AND read = 0) AS read,"
					+ " (SELECT MAX(date) FROM sms WHERE thread_id = t._id) AS date"
					+ " FROM threads t WHERE EXISTS (SELECT 1 FROM sms WHERE thread_id = t._id)",
			"CREATE TABLE calls(_id INTEGER PRIMARY KEY AUTOINCREMENT, number TEXT, date INTEGER,"
					+ " duration INTEGER DEFAULT 0, type INTEGER, new INTEGER DEFAULT 1, name TEXT,"
					+ " numbertype INTEGER, numberlabel TEXT)",
			"CREATE TABLE raw_contacts(_id INTEGER PRIMARY KEY AUTOINCREMENT, deleted INTEGER DEFAULT 0)",
			"CREATE TABLE data(_id INTEGER PRIMARY KEY AUTOINCREMENT, raw_contact_id INTEGER, mimetype TEXT,"
					+ " data1 TEXT, data2 TEXT, data3 TEXT, data4 TEXT)",
			// one contact per raw contact; its display name comes from its name row
			"CREATE VIEW contacts AS SELECT r._id AS _id, (SELECT COALESCE(n.data1, TRIM(COALESCE(n.data2, '')"
					+ " || ' ' || COALESCE(n.data3, ''))) FROM data n WHERE n.raw_contact_id = r._id AND n.mimetype = '"
					+ StructuredName.CONTENT_ITEM_TYPE + "') AS display_name FROM raw_contacts r",
			"CREATE VIEW contact_data AS SELECT d._id AS _id, d.raw_contact_id AS raw_contact_id,"
					+ " d.raw_contact_id AS contact_id, d.mimetype AS mimetype, d.data1 AS data1, d.data2 AS data2,"
					+ " d.data3 AS data3, d.data4 AS data4, c.display_name AS display_name"
					+ " FROM data d JOIN contacts c ON c._id = d.raw_contact_id",
			"CREATE VIEW phones AS SELECT * FROM contact_data WHERE mimetype = '" + Phone.CONTENT_ITEM_TYPE + "'",
			"CREATE VIEW emails AS SELECT * FROM contact_data WHERE mimetype = '" + Email.CONTENT_ITEM_TYPE + "'" };

	private static PhoneProvider current;

	private SQLiteDatabase db;

	/**
	 * Registers a fresh, empty phone under each of its authorities, in place of the last one.
	 */
	public static PhoneProvider register() {
		if (current != null) {
			current.db.close();
		}
		PhoneProvider provider = current = new PhoneProvider();
		ProviderInfo info = new ProviderInfo();
		info.authority = TextUtils.join(";", AUTHORITIES);
		info.exported = true;
		provider.attachInfo(RuntimeEnvironment.getApplication(), info);
		for (String authority : AUTHORITIES) {
			ShadowContentResolver.registerProviderInternal(authority, provider);
		}
		return provider;
	}

	@Override
	public boolean onCreate() {
		db = SQLiteDatabase.create(null);
		for (String sql : SCHEMA) {
			db.execSQL(sql);
		}
		return true;
	}

	/** The table or view a URI reads, or null when the phone serves no such URI. */
	private static String table(Uri uri) {
		List<String> path = uri.getPathSegments();
		String first = path.isEmpty() ? "" : path.get(0);
		switch (uri.getAuthority()) {
		case "sms":
			return "sms";
		case "mms-sms":
			return first.equals("canonical-addresses") ? "canonical_addresses"
					: first.equals("conversations") ? "conversations" : null;
		case "call_log":
			return first.equals("calls") ? "calls" : null;
		default:
			if (first.equals("data")) {
				return path.size() > 1 ? path.get(1) : "contact_data";
			}
			return first.equals("contacts") || first.equals("raw_contacts") || first.equals("phone_lookup")
					? first : null;
		}
	}

	/** The row id a URI such as content://sms/5 names, or -1. */
	private static long rowId(Uri uri) {
		String last = uri.getLastPathSegment();
		return last != null && TextUtils.isDigitsOnly(last) && !uri.getPathSegments().get(0).equals("phone_lookup")
				? Long.parseLong(last) : -1;
	}

	private static String withId(Uri uri, String selection) {
		long id = rowId(uri);
		if (id < 0) {
			return selection;
		}
		return TextUtils.isEmpty(selection) ? "_id = " + id : "_id = " + id + " AND (" + selection + ")";
	}

	@Override
	public Cursor query(Uri uri, String[] projection, String selection, String[] selectionArgs, String sortOrder) {
		String table = table(uri);
		if (table == null) {
			return null;
		}
		if (table.equals("phone_lookup")) {
			// A null projection yields only display_name here, while the platform's phone_lookup
			// returns all its columns.
			return lookup(uri.getLastPathSegment(), projection);
		}
		if (sortOrder == null && (table.equals("sms") || table.equals("calls") || table.equals("conversations"))) {
			sortOrder = "date DESC";
		}
		return db.query(table, projection, withId(uri, selection), selectionArgs, null, null, sortOrder);
	}

	/** The contacts whose number matches loosely, as the phone's caller-id lookup does. */
	private Cursor lookup(String number, String[] projection) {
		android.database.MatrixCursor result = new android.database.MatrixCursor(
				projection != null ? projection : new String[] { "display_name" });
		Cursor phones = db.query("phones", null, null, null, null, null, "_id");
		while (phones.moveToNext()) {
			if (PhoneNumberUtils.compare(number, phones.getString(phones.getColumnIndex("data1")))) {
				Object[] row = new Object[result.getColumnCount()];
				for (int i = 0; i < row.length; i++) {
					int index = phones.getColumnIndex(result.getColumnName(i));
					row[i] = index < 0 ? null : phones.getString(index);
				}
				result.addRow(row);
			}
		}
		phones.close();
		return result;
	}

	@Override
	public Uri insert(Uri uri, ContentValues values) {
		String table = table(uri);
		if (table == null) {
			return null;
		}
		values = new ContentValues(values);
		if (table.equals("sms")) {
			if (uri.getPathSegments().size() > 0 && uri.getPathSegments().get(0).equals("draft")) {
				values.put("type", 3);
			}
			Long threadId = values.getAsLong("thread_id");
			String address = values.getAsString("address");
			if ((threadId == null || threadId == 0) && !TextUtils.isEmpty(address)) {
				values.put("thread_id", threadFor(address));
			}
		} else if (table.equals("phones") || table.equals("emails") || table.equals("contact_data")) {
			table = "data";
		}
		if (table.equals("data") && Phone.CONTENT_ITEM_TYPE.equals(values.getAsString("mimetype"))
				&& !values.containsKey("data4")) {
			values.put("data4", PhoneNumberUtils.normalizeNumber(values.getAsString("data1")));
		}
		long id = db.insert(table, "_id", values);
		if (id < 0) {
			return null;
		}
		notifyChange(uri);
		return ContentUris.withAppendedId(Uri.parse("content://" + uri.getAuthority() + "/"
				+ (table.equals("sms") ? "" : uri.getPathSegments().get(0))), id);
	}

	/** The thread of an address: its canonical address and thread, made on first use. */
	private long threadFor(String address) {
		long addressId = -1;
		Cursor c = db.query("canonical_addresses", null, null, null, null, null, "_id");
		while (addressId < 0 && c.moveToNext()) {
			if (PhoneNumberUtils.compare(address, c.getString(1))) {
				addressId = c.getLong(0);
			}
		}
		c.close();
		if (addressId < 0) {
			ContentValues v = new ContentValues();
			v.put("address", address);
			addressId = db.insert("canonical_addresses", null, v);
		}
		c = db.query("threads", new String[] { "_id" }, "recipient_ids = ?",
				new String[] { String.valueOf(addressId) }, null, null, null);
		long threadId = c.moveToFirst() ? c.getLong(0) : -1;
		c.close();
		if (threadId < 0) {
			ContentValues v = new ContentValues();
			v.put("recipient_ids", String.valueOf(addressId));
			threadId = db.insert("threads", null, v);
		}
		return threadId;
	}

	@Override
	public int delete(Uri uri, String selection, String[] selectionArgs) {
		String table = table(uri);
		// Deleting through the conversations URI removes nothing and returns 0 here, while the
		// platform's conversations URI deletes the thread's messages.
		if (table == null || table.equals("conversations") || table.equals("phone_lookup")) {
			return 0;
		}
		String where = withId(uri, selection);
		if (table.equals("raw_contacts")) {
			db.execSQL("DELETE FROM data WHERE raw_contact_id IN (SELECT _id FROM raw_contacts WHERE "
					+ (TextUtils.isEmpty(where) ? "1" : where) + ")", selectionArgs == null ? new Object[0] : selectionArgs);
		}
		int count = db.delete(table.equals("contact_data") ? "data" : table, where, selectionArgs);
		if (count > 0) {
			notifyChange(uri);
		}
		return count;
	}

	@Override
	public int update(Uri uri, ContentValues values, String selection, String[] selectionArgs) {
		String table = table(uri);
		if (table == null) {
			return 0;
		}
		int count = db.update(table, values, withId(uri, selection), selectionArgs);
		if (count > 0) {
			notifyChange(uri);
		}
		return count;
	}

	/** Tells the observers of the store the URI belongs to. */
	private void notifyChange(Uri uri) {
		String base = uri.getAuthority().equals("com.android.contacts") ? "content://com.android.contacts/contacts"
				: uri.getAuthority().equals("call_log") ? "content://call_log/calls" : "content://sms";
		getContext().getContentResolver().notifyChange(Uri.parse(base), null);
	}

	@Override
	public String getType(Uri uri) {
		// Always null here, while the platform's SMS, call-log and contacts providers return the
		// MIME type of each URI they serve.
		return null;
	}
}
