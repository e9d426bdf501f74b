/*
 * Singleton client that stores and reads SMS rows through the content resolver at SMS.CONTENT_URI,
 * tagging stored messages with a belong value. init must run once with a Context before
 * getInstance, which throws otherwise. Lookups build selection strings by concatenation and turn
 * each row into an SMS with formatCursor. Counts come from the row count of the returned cursor.
 */
package com.torteren.privacy.database;

import android.content.ContentResolver;
import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.net.Uri;

import com.telnotra.util.LogHelper;
import com.torteren.privacy.database.util.SMSSort;
import com.torteren.privacy.model.SMS;
import com.torteren.privacy.model.SmsThread;
import com.torteren.privacy.model.type.BelongType;
import com.torteren.privacy.model.type.SmsReadType;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public class SMSManager {
    private static final String TAG = SMSManager.class.getSimpleName();

    private Context mContext;
    /**
     * Shared by init and getInstance; init leaves it unchanged once it is set.
     */
    public static SMSManager sInstance = null;

    private SMSManager(Context context){
        mContext = context;
    }

    /**
     * Later calls, even with a different Context, keep the first instance.
     */
    public static void init(Context c) {
        if (sInstance == null)
            sInstance = new SMSManager(c);
    }

    public static SMSManager getInstance() {
        if (sInstance == null)
            throw new RuntimeException("please first call init(c)");
        return sInstance;
    }

    /**
     * Succeeds only when the provider returned a URI, which it does only for a positive new row
     * id.
     */
    private boolean addSMS(ContentValues contentValues) {

        ContentResolver contentResolver = mContext.getContentResolver();
        Uri resultUri = contentResolver.insert(SMS.CONTENT_URI, contentValues);
        return resultUri != null;
    }

    private boolean addSMS(SMS sms) {
        if (sms == null) return false;
        return addSMS(SMS.buildContentValues(sms));
    }

    private boolean addSMSList(ArrayList<SMS> smsList) {

        return false;
    }

    /**
     * Changes the belong value of the caller's object before inserting it.
     */
    public boolean addBlackListSMS(SMS sms) {
        if (sms == null) return false;
        sms.setBelong(BelongType.BELONG_BLACK_LIST);
        return addSMS(sms);
    }

    public boolean addPrivacySMS(SMS sms) {
        if (sms == null) return false;
        sms.setBelong(BelongType.BELONG_PRIVACY);
        return addSMS(sms);
    }

    /**
     * Returns null when the resolver gives no cursor, and otherwise a list that is empty if the
     * thread has no rows.
     */
    public List<SMS> getThread(long threadId) {
        List<SMS> smsList = null;

        ContentResolver contentResolver = mContext.getContentResolver();

        String[] projection = SMS.PROJECTION;
        // The quoted id still matches numerically, because SQLite applies the INTEGER affinity of
        // thread_id to the text operand.
        String selection = "thread_id = '" + threadId + "'";

        Cursor cursor = contentResolver.query(SMS.CONTENT_URI, projection, selection, null, null);

        if (cursor != null) {
            smsList = new ArrayList<SMS>();

            while (cursor.moveToNext()) {
                SMS sms = new SMS();
                sms = sms.formatCursor(cursor);
                smsList.add(sms);
            }
            cursor.close();
        }
        return smsList;
    }

    /**
     * Only the first matching row is read; the result is null when no row has that id.
     */
    public SMS getSmsById(long id) {
        SMS sms = null;
        ContentResolver contentResolver = mContext.getContentResolver();

        String[] projection = SMS.PROJECTION;
        String selection = "_id = '" + id + "'";

        Cursor cursor = contentResolver.query(SMS.CONTENT_URI, projection, selection, null, null);

        if (cursor != null) {

            if (cursor.moveToFirst()) {
                sms = new SMS();
                sms = sms.formatCursor(cursor);
            }


            cursor.close();

        }
        return sms;
    }


    private List<SMS> getThread(String formatNumber) {
        List<SMS> smsList = new ArrayList<SMS>();


        return smsList;
    }

    private List<SMS> queryAllSMS(int belong) {
        List<SMS> smsList = new ArrayList<SMS>();

        return smsList;
    }


    /**
     * Adds the latest message of each thread in list order, then orders the result with SMSSort. A
     * thread with no messages contributes a null entry.
     */
    public List<SMS> querySMSByThreadid(List<SmsThread> threadList) {
        List<SMS> smsList = new ArrayList<SMS>();
        for (SmsThread smsThread : threadList) {
            SMS sms = getLastSmsByThreadId(smsThread);
            smsList.add(sms);
        }

        SMSSort sortList = new SMSSort();
        Collections.sort(smsList, sortList);

        return smsList;
    }

    /**
     * A null projection selects all columns; only the number of rows is used.
     */
    public int getSmsCountByThreadId(int threadId) {
        int count = 0;
        ContentResolver contentResolver = mContext.getContentResolver();
        String selection = "thread_id = '" + threadId + "'";

        Cursor cursor = contentResolver.query(SMS.CONTENT_URI, null, selection, null, null);

        if (cursor != null) {
            count = cursor.getCount();
            cursor.close();
        }

        return count;
    }

    /**
     * Counts rows whose read column is not 1. A NULL read value is not counted, because NULL !=
     * '1' evaluates to NULL rather than true.
     */
    public int getUnReadSmsCountByThreadId(int threadId) {
        int count = 0;
        ContentResolver contentResolver = mContext.getContentResolver();
        String selection = "thread_id = '" + threadId + "' and read != '1'";

        Cursor cursor = contentResolver.query(SMS.CONTENT_URI, null, selection, null, null);

        if (cursor != null) {
            count = cursor.getCount();
            cursor.close();
        }

        return count;
    }

    public int getUnReadSmsCount() {

        int readCount = 0;
        ContentResolver contentResolver = mContext.getContentResolver();

        // Uses the literal belong value 1, whereas other methods pass BelongType constants.
        String selection = "read != '1' and belong = '1'";

        Cursor cursor = contentResolver.query(SMS.CONTENT_URI, null, selection, null, null);

        if (cursor != null) {
            readCount = cursor.getCount();
            cursor.close();
        }
        return readCount;
    }

    public int getUnReadPrivateSmsCount() {
        int readCount = 0;
        ContentResolver contentResolver = mContext.getContentResolver();

        // The same query as getUnReadSmsCount, with the literal belong value 2.
        String selection = "read != '1' and belong = '2'";

        Cursor cursor = contentResolver.query(SMS.CONTENT_URI, null, selection, null, null);

        if (cursor != null) {
            readCount = cursor.getCount();
            cursor.close();
        }
        return readCount;
    }


    /**
     * The thread's getId() is used as the thread_id filter. Sorting by date in descending order
     * puts the newest row first, and moveToFirst reads it; the result is null when the thread is
     * empty.
     */
    private SMS getLastSmsByThreadId(SmsThread smsThread) {
        SMS sms = null;
        ContentResolver contentResolver = mContext.getContentResolver();
        String selection = "thread_id = '" + smsThread.getId() + "'";
        String sortOrder = "date COLLATE LOCALIZED desc";

        Cursor cursor = contentResolver.query(SMS.CONTENT_URI, null, selection, null, sortOrder);

        if (cursor != null) {
            if (cursor.moveToFirst()) {
                sms = new SMS();
                sms = sms.formatCursor(cursor);
            }
            cursor.close();

        }

        return sms;
    }

    /**
     * Sorts by _id ascending and reads the last row, so the largest id is returned, or 0 for an
     * empty table.
     */
    public int getMaxRowId() {

        int id = 0;
        ContentResolver contentResolver = mContext.getContentResolver();
        String sortOrder = "_id asc";

        Cursor smsCursor = contentResolver.query(SMS.CONTENT_URI, null, null, null, sortOrder);

        if (smsCursor != null) {

            if (smsCursor.moveToLast()) {
                // Column 0 is _id because the projection is null and _id is the first column in
                // the sms schema.
                id = smsCursor.getInt(0);
            }

            smsCursor.close();
        }
        LogHelper.d(TAG, "smsCount:" + id);
        return id;
    }

    private String getSMSBody(String address) {
        String body = "";


        return body;
    }

    private String getSMSBody(int threadId) {

        String body = "";

        return body;
    }

    public List<SMS> queryBlackListSMS() {
        return queryAllSMS(BelongType.BELONG_BLACK_LIST);
    }

    public List<SMS> queryPrivacySMS() {
        return queryAllSMS(BelongType.BELONG_PRIVACY);
    }

    private int deleteSMS(SMS sms) {
        int result = 0;

        return result;
    }

    /**
     * The result is the size of the list and does not depend on what deleteSMS(SMS) returns.
     */
    public int deleteAllSMS(ArrayList<SMS> smsList) {
        int result = 0;
        for (SMS sms : smsList) {
            deleteSMS(sms);
            result++;
        }

        return result;
    }

    /**
     * Removes every row of the thread whatever its belong value; the provider notifies observers
     * when the count is positive.
     */
    public int deleteSMS(long threadId) {
        ContentResolver contentResolver = mContext.getContentResolver();
        String selection = "thread_id = '" + threadId + "'";
        return contentResolver.delete(SMS.CONTENT_URI, selection, null);
    }

    /**
     * Only rows matching both the thread and the belong value get read set to
     * SmsReadType.SMS_READ; the number of updated rows is returned.
     */
    private int setSmsRead(long threadId, int belong) {
        ContentResolver contentResolver = mContext.getContentResolver();
        ContentValues values = new ContentValues();
        values.put("read", SmsReadType.SMS_READ);

        int result = contentResolver.update(SMS.CONTENT_URI, values, "thread_id = '" + threadId + "' and belong = '" + belong + "'", null);

        return result;
    }

    public int setBlackListSMSRead(long threadId) {
        return setSmsRead(threadId, BelongType.BELONG_BLACK_LIST);
    }

    public int setPrivacySMSRead(long threadId) {
        return setSmsRead(threadId, BelongType.BELONG_PRIVACY);
    }

    private int updateBlackListSMS(String formattedNumber) {
        int result = 0;

        return result;
    }

    private int updatePrivacySMS(String formattedNumber) {
        int result = 0;

        return result;
    }

}
