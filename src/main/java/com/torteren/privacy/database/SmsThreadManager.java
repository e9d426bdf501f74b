/*
 * Singleton client for sms_thread rows: it inserts threads, looks them up by formatted number,
 * lists them by belong value and deletes them by id. init must run with a Context before
 * getInstance, which throws otherwise. All access goes through the content resolver at
 * SmsThread.CONTENT_URI.
 */
package com.torteren.privacy.database;

import android.content.ContentResolver;
import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.net.Uri;

import com.torteren.privacy.model.SmsThread;
import com.torteren.privacy.model.type.BelongType;

import java.util.ArrayList;
import java.util.List;

public class SmsThreadManager {
    private static final String TAG = SMSManager.class.getSimpleName();

    private Context mContext;
    public static SmsThreadManager sInstance = null;


    private SmsThreadManager(Context context){
        mContext = context;
    }

    public static void init(Context c) {
        if (sInstance == null)
            sInstance = new SmsThreadManager(c);
    }

    public static SmsThreadManager getInstance() {
        if (sInstance == null)
            throw new RuntimeException("please first call init(c)");
        return sInstance;
    }

    /**
     * True only when the provider returned a URI for the new row.
     */
    private boolean addThread(ContentValues contentValues) {
        ContentResolver contentResolver = mContext.getContentResolver();

        Uri resultUri = contentResolver.insert(SmsThread.CONTENT_URI, contentValues);

        return resultUri != null;
    }

    public boolean addThread(SmsThread smsThread) {
        if (smsThread == null) return false;
        return addThread(SmsThread.buildContentValues(smsThread));
    }

    private boolean addThread(ArrayList<SmsThread> smsThreadList) {

        return false;
    }

    /**
     * When the cursor exists but no row matches, a default-constructed SmsThread is returned, not
     * null; when several rows match, the first one is used.
     */
    private SmsThread getThreadByFormattedNumber(String formattedNumber) {
        SmsThread smsThread = null;
        ContentResolver contentResolver = mContext.getContentResolver();
        String selection = "number_formatted = ?";
        // the number is bound as an argument; a null number matches the text "null"
        String[] selectionArgs = new String[]{String.valueOf(formattedNumber)};

        Cursor cursor = contentResolver.query(SmsThread.CONTENT_URI, null, selection, selectionArgs, null);

        if (cursor != null) {
            smsThread = new SmsThread();

            if (cursor.moveToFirst()) {
                smsThread = smsThread.formatCursor(cursor);
            }
            cursor.close();

        }
        return smsThread;
    }

    /**
     * The -1 result applies only when the query returns no cursor; an unmatched number yields the
     * id of an empty SmsThread instead.
     */
    public long getThreadIdByFormattedNumber(String formattedNumber) {
        long id = -1;
        SmsThread smsThread = getThreadByFormattedNumber(formattedNumber);
        if(smsThread != null) {
            id = smsThread.getId();
        }

        return id;
    }

    /**
     * Returns null when the resolver gives no cursor, and otherwise a list with one entry per
     * matching row.
     */
    private List<SmsThread> querySmsThreadList(int belong) {
        List<SmsThread> smsThreadList = null;
        ContentResolver contentResolver = mContext.getContentResolver();
        String selection = "belong= " + "'" + belong + "'";

        Cursor cursor = contentResolver.query(SmsThread.CONTENT_URI, null, selection, null, null);

        if(cursor != null) {
            smsThreadList = new ArrayList<SmsThread>();

            while(cursor.moveToNext()) {
                SmsThread smsThread = new SmsThread();
                smsThread = smsThread.formatCursor(cursor);
                smsThreadList.add(smsThread);
            }
            cursor.close();
        }

        return smsThreadList;

    }

    public List<SmsThread> queryBlackListSmsThread() {
        return querySmsThreadList(BelongType.BELONG_BLACK_LIST);
    }


    /**
     * Deletes only the thread row whose _id matches; rows in the sms table are left untouched.
     */
    public int deleteThread(long id) {
        ContentResolver contentResolver = mContext.getContentResolver();
        String selection = "_id = '" + id + "'";
        return contentResolver.delete(SmsThread.CONTENT_URI,selection,null);
    }

}
