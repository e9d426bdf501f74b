/*
 * Wraps the device ContentResolver to read, insert and delete system contacts, SMS messages and
 * call-log entries, turning cursor rows into SystemContact, SystemSMS and SystemCallLog objects.
 * init creates the single instance, and getInstance throws until init has run, so init must come
 * first. Looking up a thread by phone number takes three steps: match the number to a
 * canonical-addresses row, match that row's id to a thread's recipient_ids, then use the thread id
 * to select rows from the SMS table. Several long loops check per-operation cancel flags, which
 * are set through synchronized setters, and stop at the next check once a flag is true.
 */
package com.torteren.privacy.database;

import android.content.ContentResolver;
import android.content.ContentUris;
import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.net.Uri;
import android.provider.BaseColumns;
import android.provider.CallLog;
import android.provider.CallLog.Calls;
import android.provider.ContactsContract;
import android.provider.ContactsContract.CommonDataKinds.Email;
import android.provider.ContactsContract.CommonDataKinds.Phone;
import android.provider.ContactsContract.CommonDataKinds.StructuredName;
import android.provider.ContactsContract.Contacts;
import android.provider.ContactsContract.Data;
import android.provider.ContactsContract.PhoneLookup;
import android.provider.ContactsContract.RawContacts;
import android.provider.Telephony.Sms;
import android.provider.Telephony.Sms.Draft;
import android.provider.Telephony.Threads;
import android.text.TextUtils;

import com.telnotra.util.LogHelper;
import com.telnotra.util.phonenumber.FormatPhoneNumberUtils;
import com.torteren.privacy.database.util.SystemContactSort;
import com.torteren.privacy.model.SystemCallLog;
import com.torteren.privacy.model.SystemContact;
import com.torteren.privacy.model.SystemSMS;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public class SystemManager {
	private static final String TAG = SystemManager.class.getSimpleName();
	/**
	 * Holds the Context given to the first init call for the life of the instance; every provider
	 * call goes through its ContentResolver.
	 */
	private Context mContext;
	private static SystemManager sInstance;

	/**
	 * These are bit flags for queryAllSMS(int) and can be ORed together: SYSTEM_SMS_FILTER_DRAFT |
	 * SYSTEM_SMS_FILTER_WAP is 3, and buildQuerySMSSelection tests each bit with &.
	 */
	public static final int SYSTEM_SMS_FILTER_DRAFT = 1;// 草稿
	public static final int SYSTEM_SMS_FILTER_WAP = 1 << 1;// WAP

	/**
	 * The code reads column 0 of this table as a row id and column 1 as an address. A thread's
	 * recipient_ids is matched against that row id.
	 */
	private static Uri sSingleCanonicalAddressUri = Uri.parse("content://mms-sms/canonical-addresses");

	private SystemManager(Context c) {
		mContext = c;
	}

	/**
	 * Only the first call stores its Context. Later calls, even with a different Context, leave
	 * the existing instance unchanged.
	 */
	public static void init(Context c) {
		if (sInstance == null) {
			sInstance = new SystemManager(c);
		}

	}

	/**
	 * Throws a RuntimeException if init has not run yet.
	 */
	public static SystemManager getInstance() {
		if (sInstance == null) {
			throw new RuntimeException("please first call init(c)");
		}
		return sInstance;
	}

	/**
	 * querySysContacts, deleteSystemSms, queryAllSMS(int) and deleteCalllogs read these flags
	 * inside their loops without locking. Of those, only queryAllSMS(int) resets its own flag
	 * before starting, so callers of the others must set the flag back to false before the next
	 * run.
	 */
	private boolean isCancelQuerySysContacts = false;
	private boolean isCancelInsertCalllogs = false;
	private boolean isdeleteSystemSms = false;
	private boolean isCancelQueryAllSMS = false;
	private boolean isCancelDeleteCalllogs = false;

	public synchronized void setCancelQuerySysContacts(boolean cancel) {
		isCancelQuerySysContacts = cancel;
	}

	/**
	 * Returns one entry per phone-number data row, not per person, so a contact with two numbers
	 * yields two SystemContacts. Each one carries the data row's _id rather than the contact id.
	 * Rows whose data1 (the number) is null are skipped. The provider sorts by display_name, but
	 * the final order comes from the SystemContactSort pass. If the query is cancelled partway,
	 * the partial list is still sorted and returned.
	 */
	public List<SystemContact> querySysContacts() {
		List<SystemContact> contactList = new ArrayList<SystemContact>();
		ContentResolver conResolver = mContext.getContentResolver();

		Cursor cursor = conResolver.query(Phone.CONTENT_URI, null, "data1 NOT NULL", null, "display_name asc");
		if (cursor != null) {
			while (cursor.moveToNext()) {
				// A flag left true from an earlier cancel makes this loop stop at the first row
				// and return an empty list.
				if (isCancelQuerySysContacts) {
					LogHelper.d(TAG, "[querySysContacts]is canceled, so interrupt loop.");
					break;
				}

				SystemContact con = new SystemContact();
				String name = cursor.getString(cursor.getColumnIndex(Phone.DISPLAY_NAME));
				String num = cursor.getString(cursor.getColumnIndex(Phone.NUMBER));

				int contactId = cursor.getInt(cursor.getColumnIndex(Phone._ID));
				con.setId(contactId);
				con.setName(name);
				con.setPhoneNumber(num);
				contactList.add(con);
			}
			cursor.close();
		}

		SystemContactSort sortList = new SystemContactSort();
		Collections.sort(contactList, sortList);
		return contactList;
	}

	/**
	 * Resolves the number to a thread id with getSmsThreadIdByNumber, then loads that thread's
	 * messages oldest first. Returns null when no thread matches (id 0) or the cursor is null.
	 * Messages with a null or empty address are left out.
	 */
	public List<SystemSMS> getThreadSmsByNumber(String number) {
		long threadId = getSmsThreadIdByNumber(number);
		List<SystemSMS> list = null;
		// getSmsThreadIdByNumber returns 0 when nothing matches, so only a positive id leads to a
		// query.
		if (threadId > 0) {
			ContentResolver conResolver = mContext.getContentResolver();
			Cursor smsCursor = conResolver.query(Sms.CONTENT_URI, null, "thread_id = '" + threadId + "'", null,
					"date COLLATE LOCALIZED asc");

			if (smsCursor != null) {
				list = new ArrayList<SystemSMS>();
				LogHelper.d(TAG, "[getThreadSmsByNumber] SmsCount = " + smsCursor.getCount());
				LogHelper.d(TAG, "[getThreadSmsByNumber]-------------------------------------------");
				while (smsCursor.moveToNext()) {

					SystemSMS system = SystemSMS.formatCursorForSms(smsCursor);

					if (!TextUtils.isEmpty(system.getAddress())) {
						list.add(system);
						LogHelper.d(TAG, "[getThreadSmsByNumber] --Add--:" + system.getAddress() + "Body:"
								+ system.getBody());
					} else {
						LogHelper.d(TAG, "[getThreadSmsByNumber] number is null");
					}
				}
				LogHelper.d(TAG, "[getThreadSmsByNumber]-------------------------------------------");
				smsCursor.close();
			}
		} else {
			LogHelper.d(TAG, "[getThreadSmsByNumber]" + number + "has no sms...");
		}
		return list;
	}

	/**
	 * Same loading and filtering as getThreadSmsByNumber, but starts from a known thread id. An id
	 * of zero or below returns null without querying.
	 */
	public List<SystemSMS> getThreadSmsByThreadId(long threadId) {

		List<SystemSMS> list = null;
		if (threadId > 0) {
			ContentResolver conResolver = mContext.getContentResolver();
			Cursor smsCursor = conResolver.query(Sms.CONTENT_URI, null, "thread_id = '" + threadId + "'", null,
					"date COLLATE LOCALIZED asc");

			if (smsCursor != null) {
				list = new ArrayList<SystemSMS>();
				LogHelper.d(TAG, "[getThreadSmsByNumber] SmsCount = " + smsCursor.getCount());
				LogHelper.d(TAG, "[getThreadSmsByNumber]-------------------------------------------");
				while (smsCursor.moveToNext()) {

					SystemSMS system = SystemSMS.formatCursorForSms(smsCursor);

					if (!TextUtils.isEmpty(system.getAddress())) {
						list.add(system);
						LogHelper.d(TAG, "[getThreadSmsByNumber]" + system.getAddress() + "Body:" + system.getBody());
					} else {
						LogHelper.d(TAG, "[getThreadSmsByNumber] number is null");
					}
				}
				LogHelper.d(TAG, "[getThreadSmsByNumber]-------------------------------------------");
				smsCursor.close();
			}
		} else {
			LogHelper.d(TAG, "[getThreadSmsByNumber]has no sms...");
		}
		return list;
	}

	/**
	 * Returns column 0 of every canonical-addresses row. This is the same value
	 * getSmsThreadIdByNumber passes to getSysSmsThreadId(long) as a recipient id. Returns null
	 * only when the cursor is null, and an empty list when the table is empty.
	 */
	public List<Long> queryThreads() {
		LogHelper.d(TAG, "[getSysSmsThreadId]____________________");
		List<Long> list = null;
		ContentResolver contentResolver = mContext.getContentResolver();
		Cursor cursor = contentResolver.query(sSingleCanonicalAddressUri, null, null, null, null);
		if (cursor != null) {
			list = new ArrayList<Long>();
			while (cursor.moveToNext()) {
				long threadId = cursor.getLong(0);
				String a = cursor.getString(1);
				LogHelper.d(TAG, "[getSysSmsThreadId]" + threadId + "__" + a);
				list.add(threadId);
			}
			cursor.close();
		}

		LogHelper.d(TAG, "[getSysSmsThreadId]____________________");
		return list;
	}

	/**
	 * Reads the thread's recipient_ids column as a long. For a thread with one recipient, this is
	 * the id of that recipient's canonical-addresses row. Returns 0 when no thread has the id.
	 */
	private long getAddressIdByThreadId(long threadId) {
		long tid = 0;
		ContentResolver contentResolver = mContext.getContentResolver();
		Uri sAllThreadsUri = Threads.CONTENT_URI.buildUpon().appendQueryParameter("simple", "true").build();
		Cursor cursor = contentResolver.query(sAllThreadsUri, null, "_id=" + threadId, null, null);
		if (cursor != null) {
			if (cursor.moveToFirst()) {
				tid = cursor.getLong(cursor.getColumnIndex(Threads.RECIPIENT_IDS));
			}
			cursor.close();
		}
		return tid;
	}

	/**
	 * Returns an empty address when no row has that id. This includes the 0 that
	 * getAddressIdByThreadId gives for an unknown thread.
	 */
	private String getAddressByAddressId(long addressId) {
		String address = "";
		ContentResolver contentResolver = mContext.getContentResolver();
		Cursor cursor = contentResolver.query(sSingleCanonicalAddressUri, null, "_id = '" + addressId + "'", null,
				null);
		if (cursor != null) {
			if (cursor.moveToFirst()) {
				address = cursor.getString(cursor.getColumnIndex("address"));
			}
			cursor.close();
		}
		return address;
	}

	/**
	 * Two lookups in order: thread id to recipient id through the threads table, then recipient id
	 * to address through canonical-addresses.
	 */
	private String getAddressByThreadId(long threadId) {
		long addressId = getAddressIdByThreadId(threadId);
		return getAddressByAddressId(addressId);
	}

	/**
	 * Returns the _id of every thread, or null when the provider gives no cursor. Each id is
	 * logged at error level under TAG with a running counter appended, such as TAG0, TAG1 and so
	 * on.
	 */
	public List<Long> getSysSmsThreadId() {
		LogHelper.d(TAG, "_________");

		List<Long> list = null;

		ContentResolver contentResolver = mContext.getContentResolver();
		Uri sAllThreadsUri = Threads.CONTENT_URI.buildUpon().appendQueryParameter("simple", "true").build();
		Cursor cursor = contentResolver.query(sAllThreadsUri, null, null, null, null);

		if (cursor != null) {
			list = new ArrayList<Long>();

			int x = 0;
			while (cursor.moveToNext()) {
				long id = cursor.getLong(cursor.getColumnIndex(BaseColumns._ID));
				LogHelper.e(TAG + x++, "_id:" + id);
				list.add(id);
			}
			cursor.close();
		}
		return list;
	}

	/**
	 * Rows come newest first and only the first is read, so the result is the thread's latest
	 * message. When the thread has no messages, the result is a SystemSMS built with its
	 * no-argument constructor rather than null. Null comes back only when the cursor itself is
	 * null.
	 */
	public SystemSMS getThreadLastSms(long threadId) {
		SystemSMS sms = null;
		ContentResolver contentResolver = mContext.getContentResolver();
		Cursor cursor = contentResolver.query(Sms.CONTENT_URI, null, "thread_id = '" + threadId + "'", null,
				"date desc");

		if (cursor != null) {
			sms = new SystemSMS();
			if (cursor.moveToFirst()) {
				sms = SystemSMS.formatCursorForSms(cursor);
			}
			cursor.close();
		}
		return sms;
	}

	/**
	 * Builds one entry per thread from its newest message. A message whose address is null is kept
	 * only if it is a draft, and it then takes the thread's address through getAddressByThreadId.
	 * Other messages with a null address are dropped. Returns null only if getSysSmsThreadId
	 * returned null.
	 */
	public List<SystemSMS> getSysSmsThread() {
		LogHelper.d(TAG, "[getSysSmsThread]____________________");
		List<SystemSMS> list = null;
		List<Long> threadIdList = getSysSmsThreadId();
		if (threadIdList != null) {
			list = new ArrayList<SystemSMS>();
			for (long threadId : threadIdList) {
				SystemSMS sms = getThreadLastSms(threadId);
				if (sms.getAddress() != null) {
					list.add(sms);
					LogHelper.d(TAG, "[getSysSmsThread]" + sms.getAddress() + "__ThreadID:" + sms.getThreadId()
							+ "body:___" + sms.getBody());
				} else {
					// a draft has no address of its own, take it from the thread
					if (Sms.MESSAGE_TYPE_DRAFT == sms.getType()) {
						// For a one-recipient thread this gives that recipient's address. If
						// either lookup finds nothing, the address is set empty and the draft is
						// still added.
						String addresString = getAddressByThreadId(sms.getThreadId());
						sms.setAddress(addresString);
						list.add(sms);
						LogHelper.d(TAG, "this sms has draft...");
					}
				}
			}

			LogHelper.d(TAG, "[getSysSmsThread]____________________ sms contact count:" + list.size());
		}
		return list;
	}

	/**
	 * Scans every canonical address and keeps the column 0 id of the last row that matches the
	 * number under FormatPhoneNumberUtils.matchNumber, because the loop does not stop at the first
	 * hit. For example, if rows with ids 4 and 9 both match, id ends as 9 and the thread whose
	 * recipient_ids is 9 is looked up next. Returns 0 when no address matches or no thread has
	 * that recipient.
	 */
	public long getSmsThreadIdByNumber(String number) {
		long id = 0;

		ContentResolver contentResolver = mContext.getContentResolver();
		Cursor c = contentResolver.query(sSingleCanonicalAddressUri, null, null, null, null);
		if (c != null) {
			while (c.moveToNext()) {
				String threadNumber = c.getString(1);
				if (FormatPhoneNumberUtils.matchNumber(number, threadNumber)) {
					id = c.getInt(0);
					LogHelper.d(TAG, "[getSmsThreadIdByNumber] Step One : threadId table id is:" + id);
				}
			}
			c.close();
		} else {
			LogHelper.d(TAG, "[getSingleAddressFromCanonicalAddressInDb] cursor is null ");
		}

		if (id > 0) {
			id = getSysSmsThreadId(id);
		}
		return id;
	}

	/**
	 * Finds a thread whose recipient_ids text equals the given id. A thread listing several
	 * recipient ids therefore does not match a single id. Returns the first such thread's _id, or
	 * 0; the caller unboxes the Long to a long.
	 */
	public Long getSysSmsThreadId(long ids) {
		long threadId = 0;
		ContentResolver contentResolver = mContext.getContentResolver();
		Uri sAllThreadsUri = Threads.CONTENT_URI.buildUpon().appendQueryParameter("simple", "true").build();
		Cursor cursor = contentResolver.query(sAllThreadsUri, null, "recipient_ids = '" + ids + "'", null, null);

		if (cursor != null) {
			if (cursor.moveToFirst()) {
				threadId = cursor.getLong(cursor.getColumnIndex(BaseColumns._ID));
				int smscount = cursor.getInt(cursor.getColumnIndex(Threads.MESSAGE_COUNT));
				LogHelper.d(TAG, "[getSmsThreadIdByNumber] Step Two : threadId is:" + threadId + "and sms Count:"
						+ smscount);
			}
			cursor.close();
		}

		return threadId;
	}

	/**
	 * Reads the whole call log in _id order and keeps entries whose number matches under
	 * FormatPhoneNumberUtils.matchNumber rather than by exact text. Returns an empty list when
	 * none match, and null only if the cursor is null.
	 */
	public List<SystemCallLog> getThreadCalllogsByNumber(String number) {
		List<SystemCallLog> list = null;

		ContentResolver contentResolver = mContext.getContentResolver();
		Cursor callCursor = contentResolver.query(CallLog.Calls.CONTENT_URI, null, null, null, "_id asc");

		if (callCursor != null) {
			list = new ArrayList<SystemCallLog>();
			LogHelper.d(TAG, "[getThreadCalllogsByNumber]-------------------------------------------");
			while (callCursor.moveToNext()) {
				SystemCallLog system = SystemCallLog.formatCursorForCallLog(callCursor);

				if (FormatPhoneNumberUtils.matchNumber(number, system.getNumber())) {
					LogHelper.d(TAG, "[getThreadCalllogsByNumber]" + system.getNumber());
					list.add(system);
				}
			}
			LogHelper.d(TAG, "[getThreadCalllogsByNumber]-------------------------------------------");
			callCursor.close();
		}
		return list;
	}

	/**
	 * Builds values with SystemSMS.buildContentValuesForSystem, whereas insertSMS(SystemSMS) uses
	 * buildContentValues. Reports a boolean instead of the new row's Uri: false for a null sms, or
	 * when the insert returns no Uri.
	 */
	public boolean addSMS(SystemSMS sms) {
		boolean result = false;
		if (sms != null) {
			ContentResolver contentResolver = mContext.getContentResolver();
			ContentValues values = SystemSMS.buildContentValuesForSystem(sms);
			LogHelper.d(TAG, "[addSMS]" + sms.isRead());
			Uri uri = contentResolver.insert(Sms.CONTENT_URI, values);
			if (uri != null) {
				result = true;
			}
		}
		return result;
	}

	/**
	 * True when getContactIdByEmail finds a data row, that is, a raw contact id other than 0.
	 */
	public boolean isContactExistByEmail(String email) {
		return (getContactIdByEmail(email) != 0);
	}

	/**
	 * Returns an empty name for a null or empty number. When no contact matches, it returns the
	 * number itself, and isNumberHasNameExist relies on this fallback. PhoneLookup lets the
	 * contacts provider do the number matching instead of comparing exact text.
	 */
	public String getNameByAddr(String number) {
		String name = "";
		if (TextUtils.isEmpty(number)) {
			return name;
		}

		name = number;
		Uri personUri = Uri.withAppendedPath(PhoneLookup.CONTENT_FILTER_URI, number);
		ContentResolver mContentResolver = mContext.getContentResolver();
		Cursor cur = mContentResolver.query(personUri, new String[] { PhoneLookup.DISPLAY_NAME }, null, null, null);
		if (cur != null) {
			if (cur.moveToFirst()) {
				int nameIdx = cur.getColumnIndex(PhoneLookup.DISPLAY_NAME);
				name = cur.getString(nameIdx);
				cur.close();
			}
			cur.close();
		}
		return name;
	}

	/**
	 * formatNumber is not used; the lookup depends only on number.
	 */
	public String getNameByNumber(String number, String formatNumber) {
		return getNameByAddr(number);
	}

	/**
	 * Reads the call log newest first, then merges it so each number, as judged by matchNumber,
	 * keeps only its newest entry. The result is one row per caller, in order of latest call.
	 */
	public List<SystemCallLog> queryAllCallLogs() {
		List<SystemCallLog> list = null;

		ContentResolver contentResolver = mContext.getContentResolver();
		Cursor cursor = contentResolver.query(CallLog.Calls.CONTENT_URI, null, null, null, "date desc");

		if (cursor != null) {
			list = new ArrayList<SystemCallLog>();
			while (cursor.moveToNext()) {

				SystemCallLog callLog = SystemCallLog.formatCursorForCallLog(cursor);

				list.add(callLog);

				LogHelper.d(TAG, "Calllog:" + callLog.getNumber());
			}
			cursor.close();
		}

		if (list != null) {
			list = mergeCallLogListByFormattednumber(list);
		}
		return list;
	}

	/**
	 * Each entry is compared with every entry already kept and is added only if none matches under
	 * matchNumber, so the work grows with the square of the list size. isEqual stays true while no
	 * match has been found. Input order decides which entry survives. For example, numbers A, B,
	 * A2, where A2 matches A, give A and B.
	 */
	private List<SystemCallLog> mergeCallLogListByFormattednumber(List<SystemCallLog> tempList) {
		List<SystemCallLog> list = new ArrayList<SystemCallLog>();

		for (SystemCallLog tempCalllog : tempList) {
			boolean isEqual = true;
			for (SystemCallLog blockcalllog : list) {
				if (FormatPhoneNumberUtils.matchNumber(tempCalllog.getNumber(), blockcalllog.getNumber())) {
					isEqual = false;
					break;
				}
			}

			if (isEqual) {
				list.add(tempCalllog);
				LogHelper.d(TAG, "tempCalllog:" + tempCalllog.getNumber());
			}
		}
		return list;
	}

	/**
	 * Deletes one message by appending its id to the SMS content Uri. Returns the number of rows
	 * removed, 0 if none.
	 */
	public int deleteSMS(long id) {
		Uri uri = Uri.withAppendedPath(Sms.CONTENT_URI, String.valueOf(id));

		return mContext.getContentResolver().delete(uri, null, null);
	}

	/**
	 * Returns the number of rows deleted, which is 0 when no entry has that id.
	 */
	public int deleteCalllog(long id) {
		return mContext.getContentResolver().delete(CallLog.Calls.CONTENT_URI, "_id=" + id, null);
	}

	/**
	 * The count is the row count of an unprojected query on the thread's messages.
	 */
	public int getSmsCount(int threadId) {
		ContentResolver contentResolver = mContext.getContentResolver();
		int count = 0;
		Cursor cursor = contentResolver.query(Sms.CONTENT_URI, null, "thread_id = '" + threadId + "'", null, null);

		if (cursor != null) {
			count = cursor.getCount();
			cursor.close();
		}

		return count;
	}

	/**
	 * Delegates with the contact's name, phone number and email.
	 */
	public boolean insertContact(SystemContact contact) {
		return insertContact(contact.getName(), contact.getPhoneNumber(), contact.getEmail());
	}

	/**
	 * Inserts a new raw contact, then three data rows for it: given name, mobile number and work
	 * email. Each data row needs the raw contact id from the first insert, so that insert must
	 * stay first. No check skips the number or email rows when those values are null or empty. Any
	 * exception, such as parseId failing on a null Uri from the first insert, is logged and the
	 * method returns false. Rows already inserted are not removed.
	 */
	public boolean insertContact(String name, String number, String email) {
		ContentResolver contentResolver = mContext.getContentResolver();
		boolean z = false;
		try {
			// Step one : insert an empty raw contact to get a rawContactId
			ContentValues values = new ContentValues();
			// An empty ContentValues is enough to create the raw contact. The id the provider
			// assigns is read back from the returned Uri.
			Uri rawContactUri = contentResolver.insert(RawContacts.CONTENT_URI, values);
			long rawContactId = ContentUris.parseId(rawContactUri);
			LogHelper.d(TAG, "insert contact ID is:" + rawContactId);

			// Step two : insert name data into Data.CONTENT_URI for the raw contact of step one

			values.clear();
			values.put(Data.RAW_CONTACT_ID, rawContactId);
			values.put(Data.MIMETYPE, StructuredName.CONTENT_ITEM_TYPE);
			values.put(StructuredName.GIVEN_NAME, name);
			mContext.getContentResolver().insert(Data.CONTENT_URI, values);

			// Step three : insert number data into Data.CONTENT_URI for the raw contact of step one

			int numType = Phone.TYPE_MOBILE;
			values.clear();
			values.put(Data.RAW_CONTACT_ID, rawContactId);
			values.put(Data.MIMETYPE, Phone.CONTENT_ITEM_TYPE);
			values.put(Phone.NUMBER, number);
			values.put(Phone.TYPE, numType);
			contentResolver.insert(Data.CONTENT_URI, values);

			// Step four : insert email data into Data.CONTENT_URI for the raw contact of step one

			int emailType = Email.TYPE_WORK;
			values.clear();
			values.put(Data.RAW_CONTACT_ID, rawContactId);
			values.put(Data.MIMETYPE, Email.CONTENT_ITEM_TYPE);
			values.put(Email.DATA, email);
			values.put(Email.TYPE, emailType);
			contentResolver.insert(Data.CONTENT_URI, values);

			z = true;
		} catch (Exception e) {
			String strInfo = "";
			strInfo += e.toString();
			LogHelper.d(TAG, strInfo);
		}
		return z;
	}

	/**
	 * Returns the new row's Uri, or null if the provider does not insert it.
	 */
	public Uri insertSMS(SystemSMS sms) {
		return insertSMS(SystemSMS.buildContentValues(sms));
	}

	public Uri insertSMS(ContentValues values) {
		ContentResolver contentResolver = mContext.getContentResolver();
		return contentResolver.insert(Sms.CONTENT_URI, values);
	}

	public Uri insertSMSToDraft(String address, String body) {
		ContentValues values = new ContentValues();
		values.put(Sms.ADDRESS, address);
		values.put(Sms.BODY, body);
		values.put(Sms.DATE, String.valueOf(System.currentTimeMillis()));
		// 3 equals Sms.MESSAGE_TYPE_DRAFT, the type that getSysSmsThread checks for drafts. The
		// date is the current time in milliseconds, stored as a string.
		values.put(Sms.TYPE, "3");
		values.put(Sms.THREAD_ID, "0");

		return insertSMSToDraft(values);
	}

	/**
	 * Inserts through the Draft Uri rather than the general SMS Uri.
	 */
	public Uri insertSMSToDraft(ContentValues values) {
		ContentResolver contentValues = mContext.getContentResolver();
		return contentValues.insert(Draft.CONTENT_URI, values);
	}

	/**
	 * Converts with SystemCallLog.buildContentValuesForSys. Returns the new row's Uri or null.
	 */
	public Uri insertCallLog(SystemCallLog callLog) {
		return insertCallLog(SystemCallLog.buildContentValuesForSys(callLog));
	}

	public Uri insertCallLog(ContentValues values) {
		ContentResolver contentResolver = mContext.getContentResolver();
		return contentResolver.insert(CallLog.Calls.CONTENT_URI, values);
	}

	public synchronized void setCancelInsertCalllogs(boolean cancel) {
		isCancelInsertCalllogs = cancel;
	}

	/**
	 * Deletes a raw contact by _id. The Uri carries caller_is_syncadapter=true, so the contacts
	 * provider removes the row outright instead of only marking it deleted. The id is a raw
	 * contact id, the kind getContactIdByNumber returns.
	 */
	public int deleteContact(int id) {
		Uri uri = Uri.parse(RawContacts.CONTENT_URI.toString() + "?" + ContactsContract.CALLER_IS_SYNCADAPTER
				+ "=true");
		return mContext.getContentResolver().delete(uri, "_id = " + id, null);
	}

	/**
	 * Deletes every call-log entry whose number, after FormatPhoneNumberUtils.formatNumber, equals
	 * the argument exactly, so number must already be in that formatted form and must not be null.
	 * Each match deletes all rows with that raw number text at once, so later rows with the same
	 * number lead to deletes that remove nothing more.
	 */
	public void deleteCalllog(String number) {
		ContentResolver contentResolver = mContext.getContentResolver();
		Cursor cursor = contentResolver.query(CallLog.Calls.CONTENT_URI, null, null, null, null);
		if (cursor != null) {
			while (cursor.moveToNext()) {
				String num = cursor.getString(cursor.getColumnIndex(CallLog.Calls.NUMBER));

				if (number.equals(FormatPhoneNumberUtils.formatNumber(num))) {
					contentResolver.delete(CallLog.Calls.CONTENT_URI, CallLog.Calls.NUMBER + "= ?",
							new String[] { String.valueOf(num) });
				}
			}
			cursor.close();
		}
	}

	public synchronized void setCancelDeleteSystemSms(boolean cancel) {
		isdeleteSystemSms = cancel;
	}

	/**
	 * Deletes whole threads rather than single messages. For each selected entry, every message in
	 * its thread is removed, and the deleted counts are summed. Two selected entries in one thread
	 * give a second delete that adds 0. The cancel flag is checked only on selected entries and is
	 * not reset here.
	 */
	public int deleteSystemSms(List<SystemSMS> myList) {
		int countDeleteEntity = 0;
		for (SystemSMS entity : myList) {
			if (entity.isSelected()) {

				if (isdeleteSystemSms) {
					LogHelper.d(TAG, "[deleteSystemSms]is canceled, so interrupt loop.");
					break;
				}
				countDeleteEntity += deleteSmsByThreadId(entity.getThreadId());
				LogHelper.d(TAG, "id:" + entity.getId() + "thread id:" + entity.getThreadId());
			}
		}
		return countDeleteEntity;

	}

	/**
	 * Returns the number of messages removed from the thread.
	 */
	public int deleteSmsByThreadId(int threadId) {
		ContentResolver contentResolver = mContext.getContentResolver();
		return contentResolver.delete(Sms.CONTENT_URI, "thread_id= '" + threadId + "'", null);
	}

	/**
	 * True if any message has this _id. The cursor is closed whether or not a row was found.
	 */
	public boolean isSMSExist(long id) {
		boolean result = false;
		ContentResolver contentResolver = mContext.getContentResolver();
		Cursor cursor = contentResolver.query(Sms.CONTENT_URI, null, Sms._ID + "=" + id, null, null);
		if ((cursor != null) && cursor.moveToNext()) {
			result = true;
		}
		if (cursor != null) {
			cursor.close();
		}
		return result;
	}

	/**
	 * Treats a message as present when any stored message has the same date value. Body and
	 * address are not compared, so two messages with the same date would both count as present.
	 */
	public boolean isSMSExist(SystemSMS item) {
		boolean result = false;
		ContentResolver contentResolver = mContext.getContentResolver();
		Cursor cursor = contentResolver.query(Sms.CONTENT_URI, null, Sms.DATE + "=" + item.getDate(), null, null);
		if ((cursor != null) && (cursor.getCount() > 0)) {
			result = true;
		}
		if (cursor != null) {
			cursor.close();
		}
		return result;
	}

	/**
	 * Matches on date alone, in the same way isSMSExist(SystemSMS) does for messages.
	 */
	public boolean isCallLogExist(long data) {
		boolean result = false;
		ContentResolver contentResolver = mContext.getContentResolver();
		Cursor cursor = contentResolver.query(CallLog.Calls.CONTENT_URI, null, CallLog.Calls.DATE + "=" + data, null,
				null);
		if ((cursor != null) && cursor.moveToNext()) {
			result = true;
		}

		if (cursor != null) {
			cursor.close();
		}
		return result;
	}

	/**
	 * Checks the aggregated contacts table by contact _id, which is a different id from the raw
	 * contact id that getContactIdByNumber returns.
	 */
	public boolean isContactExist(long id) {
		boolean result = false;
		ContentResolver contentResolver = mContext.getContentResolver();
		Cursor cursor = contentResolver.query(Contacts.CONTENT_URI, null, Contacts._ID + "=" + id, null, null);
		if ((cursor != null) && cursor.moveToNext()) {
			result = true;
		}

		if (cursor != null) {
			cursor.close();
		}
		return result;
	}

	/**
	 * Keeps the first message for each exact address string, in input order. Unlike
	 * mergeCallLogListByFormattednumber, this compares text with equals, so differently formatted
	 * forms of one number stay separate. Every entry must have a non-null address.
	 */
	public List<SystemSMS> mergeSMSListByNumber(List<SystemSMS> tempList) {
		List<SystemSMS> list = new ArrayList<SystemSMS>();

		for (SystemSMS aTempSystemSMS : tempList) {
			boolean isequl = true;
			for (SystemSMS systemSms : list) {
				if (aTempSystemSMS.getAddress().equals(systemSms.getAddress())) {
					isequl = false;
					break;
				}
			}

			if (isequl) {
				list.add(aTempSystemSMS);
			}
		}
		return list;
	}

	/**
	 * SYSTEM_SMS_FILTER_DRAFT
	 * */
	public ArrayList<SystemSMS> queryAllSMS() {

		// Forwards to queryAllSmsFilterWap, which leaves out drafts and messages with a null or
		// empty address.
		return queryAllSmsFilterWap();
	}

	public synchronized void setCancelQueryAllSMS(boolean cancel) {
		isCancelQueryAllSMS = cancel;
	}

	/**
	 * Clears its own cancel flag first, so a cancel set before the call has no effect. Only a
	 * cancel that arrives while rows are being read stops the loop, and the rows read so far are
	 * returned. Only the columns in SystemSMS.PROJECTION are fetched.
	 */
	private ArrayList<SystemSMS> queryAllSMS(int filterBit) {
		setCancelQueryAllSMS(false);

		ArrayList<SystemSMS> result = null;
		// 构造查询条件
		String selection = buildQuerySMSSelection(filterBit);
		ContentResolver contentResolver = mContext.getContentResolver();
		Cursor cursor = contentResolver.query(Sms.CONTENT_URI, SystemSMS.PROJECTION, selection, null, null);

		if (cursor != null) {
			result = new ArrayList<SystemSMS>();

			while (cursor.moveToNext()) {
				if (isCancelQueryAllSMS) {
					LogHelper.d(TAG, "[queryAllSMS]is canceled, so interrupt loop.");
					break;
				}
				LogHelper.d(TAG, "__________________");
				SystemSMS temp = SystemSMS.formatCursor(cursor);
				result.add(temp);
			}
			cursor.close();
		}
		return result;
	}

	/**
	 * Passes only SYSTEM_SMS_FILTER_DRAFT to the query, so drafts are left out in SQL. Messages
	 * with a null or empty address are then removed in Java. Returns null when the underlying
	 * query returned null.
	 */
	public ArrayList<SystemSMS> queryAllSmsFilterWap() {
		ArrayList<SystemSMS> origin = queryAllSMS(SYSTEM_SMS_FILTER_DRAFT);
		if (origin != null) {
			ArrayList<SystemSMS> result = new ArrayList<SystemSMS>();
			for (SystemSMS item : origin) {
				if (!TextUtils.isEmpty(item.getAddress())) {
					LogHelper.d(TAG, "____" + item.getThreadId() + "__" + item.getAddress());
					result.add(item);
				}
			}
			return result;
		}
		return null;
	}

	/**
	 * Appends one clause per set bit and joins them with AND. For example, 1 gives type!=3, 3
	 * gives that clause followed by AND and the address clause, and 0 appends nothing.
	 */
	private String buildQuerySMSSelection(int filterBit) {
		StringBuilder sb = new StringBuilder();
		boolean hasPrex = false;
		if ((filterBit & SYSTEM_SMS_FILTER_DRAFT) > 0) {
			hasPrex = true;
			sb.append(Sms.TYPE + "!=" + Sms.MESSAGE_TYPE_DRAFT);
		}
		if ((filterBit & SYSTEM_SMS_FILTER_WAP) > 0) {
			if (hasPrex) {
				sb.append(" AND ");
			}
			final String WAP_PUSH_ADDR = null;
			sb.append(Sms.ADDRESS + "!='" + WAP_PUSH_ADDR + "'");
		}
		return sb.toString();
	}

	/**
	 * Reads the thread's read column. A value above 0 means the thread is read and gives false,
	 * while 0 gives true. An unknown thread id or a null cursor also gives false.
	 */
	public boolean hasUnreadSMS(int ids) {
		boolean hasUnreadSMS = false;
		ContentResolver contentResolver = mContext.getContentResolver();
		Uri sAllThreadsUri = Threads.CONTENT_URI.buildUpon().appendQueryParameter("simple", "true").build();
		Cursor cursor = contentResolver.query(sAllThreadsUri, null, BaseColumns._ID + "=" + ids, null, null);
		if (cursor != null) {

			if (cursor.moveToNext()) {
				int count = cursor.getInt(cursor.getColumnIndex(Threads.READ));
				LogHelper.d(TAG, "ids:" + ids + "read:" + count);
				if (count > 0) {
					hasUnreadSMS = false;
				} else {
					hasUnreadSMS = true;
				}
			}
			cursor.close();
		}

		return hasUnreadSMS;
	}

	// 查询此号码未查看的未接来电数
	public int queryUnlookedMissedCallsCount(String number) {
		// Counts entries with this exact number text that are missed calls still flagged new=1.
		// The number is passed as a bound argument, while the type and new values are fixed in the
		// selection text.
		int count = 0;
		Cursor cursor = mContext.getContentResolver().query(
				CallLog.Calls.CONTENT_URI,
				null,
				CallLog.Calls.NUMBER + "=?" + " AND " + CallLog.Calls.NEW + "=" + "'1'" + " AND "
						+ CallLog.Calls.TYPE + "=" + "'" + CallLog.Calls.MISSED_TYPE + "'",
				new String[] { String.valueOf(number) }, null);
		if (cursor != null) {
			count = cursor.getCount();
			cursor.close();
		}
		return count;
	}

	/**
	 * Matches the number as exact text, unlike the matchNumber comparisons elsewhere, so other
	 * formattings of the same number are not counted.
	 */
	public int getCalllogCount(String number) {

		int count = 0;

		ContentResolver conResolver = mContext.getContentResolver();
		Cursor cursor = conResolver.query(CallLog.Calls.CONTENT_URI, null, CallLog.Calls.NUMBER + "=?",
				new String[] { String.valueOf(number) }, null);

		if (cursor != null) {
			count = cursor.getCount();
			cursor.close();
		}
		return count;

	}

	// 合并
	public List<SystemCallLog> mergeCallLogListByNumber(List<SystemCallLog> tempCallLogs) {
		// Keeps the first entry for each exact number string, in input order. Numbers are compared
		// with equals, so every entry needs a non-null number.
		List<SystemCallLog> list = new ArrayList<SystemCallLog>();

		for (SystemCallLog tempCallLog : tempCallLogs) {

			boolean isequl = true;
			for (SystemCallLog callLog : list) {
				if (tempCallLog.getNumber().equals(callLog.getNumber())) {
					isequl = false;
					break;
				}
			}
			if (isequl) {
				list.add(tempCallLog);
			}
		}
		return list;
	}

	public synchronized void setCancelDeleteCalllogs(boolean cancel) {
		isCancelDeleteCalllogs = cancel;
	}

	/**
	 * Description:删除选中号码的通话记录
	 * */
	public void deleteCalllogs(List<SystemCallLog> myList) {
		// Checks the cancel flag before every entry, selected or not, and leaves it set. Each
		// selected entry calls deleteCalllog(String), which compares its number against formatted
		// numbers.
		for (SystemCallLog entity : myList) {

			if (isCancelDeleteCalllogs) {
				LogHelper.d(TAG, "[deleteCalllogs]is canceled, so interrupt loop.");
				break;
			}

			if (entity.isSelected()) {
				deleteCalllog(entity.getNumber());
			}
		}
	}

	/**
	 * Description:清空所有通话记录
	 * */
	public void deleteAllCalllogs() {
		// With no selection, every call-log row is deleted.
		mContext.getContentResolver().delete(CallLog.Calls.CONTENT_URI, null, null);
	}

	/**
	 * Description:获取联系人总数
	 * */
	public int getSumContacts() {
		// Counts aggregated contacts. This can be fewer than the entries querySysContacts returns,
		// since that method lists one entry per phone number.
		int sum = 0;
		Cursor cursor = mContext.getContentResolver().query(Contacts.CONTENT_URI, null, null, null, null);

		if (cursor != null) {
			sum = cursor.getCount();
			cursor.close();
		}

		return sum;
	}

	/**
	 * Returns the call log newest first, read with SystemCallLog.formatCursor rather than
	 * formatCursorForCallLog, which the other call-log queries use. Returns null only when the
	 * cursor is null.
	 */
	public ArrayList<SystemCallLog> queryAllCallLog() {
		ArrayList<SystemCallLog> result = null;
		ContentResolver contentResolver = mContext.getContentResolver();
		Cursor cursor = contentResolver.query(CallLog.Calls.CONTENT_URI, null, null, null,
				"date COLLATE LOCALIZED desc");
		if (cursor != null) {
			result = new ArrayList<SystemCallLog>();
			while (cursor.moveToNext()) {
				SystemCallLog item = SystemCallLog.formatCursor(cursor);
				result.add(item);
			}
			cursor.close();
		}
		return result;
	}

	/**
	 * Finds a data row whose number column or data4 equals formatNumber and returns its raw
	 * contact id, or 0 when none matches. For phone rows, data4 holds the normalized number, so
	 * either stored form can match.
	 */
	private int getContactIdByNumber(String formatNumber) {
		int contactId = 0;
		ContentResolver contentResolver = mContext.getContentResolver();
		Cursor cursor = contentResolver.query(Data.CONTENT_URI, null, Phone.NUMBER + "= ?" + " or " + Data.DATA4
				+ "= ?", new String[] { String.valueOf(formatNumber), String.valueOf(formatNumber) }, null);
		if (cursor != null) {
			if (cursor.moveToFirst()) {
				contactId = cursor.getInt(cursor.getColumnIndex(Data.RAW_CONTACT_ID));
			}
			cursor.close();
		}
		return contactId;
	}

	/**
	 * Phone.NUMBER names the generic data1 column, and email rows keep their address there, so the
	 * email is matched against data1. Returns the raw contact id of the first match, or 0.
	 */
	private int getContactIdByEmail(String email) {
		int contactId = 0;
		ContentResolver contentResolver = mContext.getContentResolver();
		Cursor cursor = contentResolver.query(Data.CONTENT_URI, null, Phone.NUMBER + "= ?",
				new String[] { String.valueOf(email) }, null);
		if (cursor != null) {
			if (cursor.moveToFirst()) {
				contactId = cursor.getInt(cursor.getColumnIndex(Data.RAW_CONTACT_ID));
			}
			cursor.close();
		}
		return contactId;
	}

	public boolean isContactExist(String formatedNumber) {
		return (getContactIdByNumber(formatedNumber) != 0);
	}

	public boolean isNumberHasNameExist(String number) {
		// getNameByAddr gives the number itself back when no contact has it.
		String name = getNameByAddr(number);
		// A contact whose display name is the number itself also counts as having no name.
		return !TextUtils.isEmpty(name) && !name.equals(number);
	}

	/**
	 * Builds each SystemCallLog by hand from _id, number, date, duration, type and cached name,
	 * oldest id first, instead of using a SystemCallLog formatter.
	 */
	public ArrayList<SystemCallLog> queryAllCallLogsForBackup() {
		ArrayList<SystemCallLog> result = null;
		ContentResolver contentResolver = mContext.getContentResolver();
		Cursor cursor = contentResolver.query(CallLog.Calls.CONTENT_URI, null, null, null, CallLog.Calls._ID + " asc");
		if (cursor != null) {
			result = new ArrayList<SystemCallLog>();

			while (cursor.moveToNext()) {
				int id = cursor.getInt(cursor.getColumnIndex(CallLog.Calls._ID));
				String number = cursor.getString(cursor.getColumnIndex(Calls.NUMBER));
				long date = cursor.getLong(cursor.getColumnIndex(Calls.DATE));
				int duration = cursor.getInt(cursor.getColumnIndex(Calls.DURATION));
				int type = cursor.getInt(cursor.getColumnIndex(Calls.TYPE));

				String name = cursor.getString(cursor.getColumnIndex(Calls.CACHED_NAME));
				SystemCallLog item = new SystemCallLog();

				item.setId(id);
				item.setNumber(number);
				item.setDate(date);
				item.setDuration(duration);
				item.setType(type);
				item.setName(name);
				result.add(item);
			}
			cursor.close();
		}
		return result;
	}

	/**
	 * Returns one SystemContact per aggregated contact, running two extra queries for each one:
	 * one for its phone rows and one for its email rows. Numbers and emails are each joined into a
	 * single comma-separated string, so numbers A and B become "A,B". A contact with none gets an
	 * empty string. The stored id is the aggregated contact id.
	 */
	public ArrayList<SystemContact> queryAllContactForBackup() {

		ArrayList<SystemContact> result = null;
		ContentResolver contentResolver = mContext.getContentResolver();
		Cursor cursor = contentResolver.query(Contacts.CONTENT_URI, null, null, null, Contacts._ID + " asc");
		if (cursor != null) {
			result = new ArrayList<SystemContact>();
			while (cursor.moveToNext()) {
				String name = cursor.getString(cursor.getColumnIndex(Contacts.DISPLAY_NAME));

				// 取得联系人ID
				int contactId = cursor.getInt(cursor.getColumnIndex(Contacts._ID));

				// 取得电话号码(可能存在多个号码)
				Cursor phonesCursor = contentResolver.query(Phone.CONTENT_URI, null, Phone.CONTACT_ID + " = "
						+ contactId, null, null);
				List<String> numberList = null;
				List<String> emailList = null;

				if (phonesCursor != null) {
					numberList = new ArrayList<String>();
					// numberColumn keeps its 0 default only for an empty cursor, where no row is
					// read.
					int numberColumn = 0;
					if (phonesCursor.getCount() > 0) {
						numberColumn = phonesCursor.getColumnIndex(Phone.NUMBER);
					}
					while (phonesCursor.moveToNext()) {
						String phoneNumber = phonesCursor.getString(numberColumn);
						numberList.add(phoneNumber);
					}
					phonesCursor.close();
				}

				Cursor emailsCursor = contentResolver.query(ContactsContract.CommonDataKinds.Email.CONTENT_URI, null,
						ContactsContract.CommonDataKinds.Email.CONTACT_ID + "=" + contactId, null, null);

				int emailIndex = 0;
				if (emailsCursor != null) {
					emailList = new ArrayList<String>();
					// getColumnCount counts columns, not rows, so the email column index is looked
					// up whenever the cursor has any column at all.
					if (emailsCursor.getColumnCount() > 0)
						emailIndex = emailsCursor.getColumnIndex(ContactsContract.CommonDataKinds.Email.DATA);

					while (emailsCursor.moveToNext()) {
						String email = emailsCursor.getString(emailIndex);
						emailList.add(email);
					}
					emailsCursor.close();
				}

				String allEmail = "";
				String allNumber = "";

				if (emailList != null) {
					// Joined with commas, as the numbers below are.
					for (String email : emailList) {
						allEmail += (allEmail.length() == 0 ? "" : ",") + email;
					}
				}

				if (numberList != null) {
					int N = numberList.size();

					StringBuilder sb = new StringBuilder();
					for (int i = 0; i < N; i++) {
						if (i != 0) {
							sb.append(",");
						}
						sb.append(numberList.get(i));
					}
					allNumber = sb.toString();
				}

				// The phone-number field holds the joined list of all numbers, not a single number
				// as in querySysContacts.
				SystemContact item = new SystemContact();
				item.setPhoneNumber(allNumber);
				item.setEmail(allEmail);
				item.setId(contactId);
				item.setName(name);
				result.add(item);
			}
			cursor.close();
		}

		return result;
	}
}
