/*
 * Stores, queries, counts and deletes the app's own call-log rows through a ContentResolver at
 * CallLog.CONTENT_URI. Each row carries a belong value that separates black-list entries from
 * privacy-contact entries. Callers must call init once with a Context before getInstance; the
 * singleton keeps that Context, and every method fetches a resolver from it. Public add methods
 * stamp the belong value on the passed object and then insert it, while queries turn cursor rows
 * into CallLog objects through CallLog's own formatting methods. Unread missed calls are rows of
 * the missed type whose is_looked is nonzero, and updateCalllogReadStatus clears that flag.
 */
package com.torteren.privacy.database;

import android.content.ContentResolver;
import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.net.Uri;

import com.telnotra.util.LogHelper;
import com.torteren.privacy.database.util.CallLogSort;
import com.torteren.privacy.model.CallLog;
import com.torteren.privacy.model.type.BelongType;
import com.torteren.privacy.model.type.CallLogLookedType;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public class CallLogManager {
    private static final String TAG = CallLogManager.class.getSimpleName();
    /**
     * Kept for the singleton's whole life; every resolver call goes through it.
     */
    private Context mContext;

    public static CallLogManager sInstance;

    private CallLogManager(Context context) {
        mContext = context;
    }

    public static void init(Context context) {
        if (null == sInstance)
            sInstance = new CallLogManager(context);
    }

    public static CallLogManager getInstance() {
        if (null == sInstance)
            throw new RuntimeException("please first call init(c)");

        return sInstance;
    }

    /**
     * 写入1个CallLog对象到数据库中
     *
     * @param v
     * @return
     */
    private boolean addCallLog(final ContentValues v) {
        ContentResolver resolver = mContext.getContentResolver();
        // A null Uri from insert is treated as a failed write.
        Uri uri = resolver.insert(CallLog.CONTENT_URI, v);
        return (uri != null);
    }

    private boolean addCallLog(final CallLog calllog) {
        // A null call log is reported as a failed write, and no insert is attempted.
        if (calllog == null)
            return false;
        ContentValues v = CallLog.buildContentValues(calllog);
        return addCallLog(v);
    }

    /**
     * 未实现，始终返回false
     *
     * @param al
     * @return
     */
    private boolean addCallLog(ArrayList<CallLog> al) {
        boolean result = false;
        return result;
    }

    /**
     * （黑名单） 写入一个calllog对象到数据库中
     *
     * @param callLog
     * @return
     */
    public boolean addBlackListCallLog(final CallLog callLog) {
        // Mutates the caller's object, so it keeps the black-list belong after the call.
        callLog.setBelong(BelongType.BELONG_BLACK_LIST);
        return addCallLog(callLog);
    }

    /**
     * （隐私联系人） 写入一个calllog对象到数据库中
     *
     * @param callLog
     * @return
     */
    public boolean addPrivacyCallLog(final CallLog callLog) {
        callLog.setBelong(BelongType.BELONG_PRIVACY);
        return addCallLog(callLog);
    }

    /**
     * 未实现，始终返回false
     *
     * @param al
     * @return
     */
    private boolean addBlackListCallLog(ArrayList<CallLog> al) {
        boolean result = false;
        return result;
    }

    private boolean addPrivacyCallLog(ArrayList<CallLog> al) {
        boolean result = false;
        return result;
    }

    private int deleteCallLog(final CallLog calllog) {
        if (calllog == null)
            return 0;
        // Deletes every row with the same formatted number, not only the row this object came
        // from, and returns the number of rows removed (0 for null).
        String numberFormatted = calllog.getNumberFormatted();
        return deleteCallLog(numberFormatted);
    }

    private int deleteCallLogs(ArrayList<CallLog> al) {
        int result = 0;
        // The returned count is the number of list entries, whatever each delete actually removed.
        for (CallLog c : al) {
            deleteCallLog(c);
            result++;
        }
        return result;
    }

    /**
     * 通过FormattedNumber删除一条Calllog
     *
     * @param numberFormatted
     * @return
     */
    public int deleteCallLog(final String numberFormatted) {
        int result = 0;
        ContentResolver resolver = mContext.getContentResolver();
        String where = "number_formatted = ?";
        // String.valueOf turns a null number into the text "null", so the bound argument is never
        // null.
        result = resolver.delete(CallLog.CONTENT_URI, where, new String[]{String.valueOf(numberFormatted)});
        return result;
    }


    /**
     * 通过ID删除Calllog
     *
     * @param id
     * @return
     */
    public int deleteCallLog(final long id) {
        int result = 0;
        ContentResolver resolver = mContext.getContentResolver();
        // Matches on the id column, whereas ContactManager keys its rows on _id.
        String where = "id = '" + id + "'";
        result = resolver.delete(CallLog.CONTENT_URI, where, null);
        return result;
    }

    /**
     * 删除所有的Calllog
     *
     * @return
     */
    public int deleteCallLog() {
        int result = 0;
        ContentResolver resolver = mContext.getContentResolver();
        // A null selection makes the delete apply to every row at this URI, black-list and privacy
        // alike.
        result = resolver.delete(CallLog.CONTENT_URI, null, null);
        return result;
    }

    /**
     * 通过FormattedNumber 得到calloglist
     *
     * @param numberFormatted
     * @return
     */
    public List<CallLog> queryCallLogsByFormattedNumber(final String numberFormatted) {
        List<CallLog> list = new ArrayList<CallLog>();
        final ContentResolver resolver = mContext.getContentResolver();
        Cursor cursor = resolver.query(CallLog.CONTENT_URI, null, "number_formatted = ?", new String[]{String.valueOf(numberFormatted)}, null);
        // With no cursor the result is an empty list, never null.
        if (null != cursor) {
            while (cursor.moveToNext()) {
                CallLog callog = CallLog.formatCallLog(cursor);
                list.add(callog);
            }
            cursor.close();
        }
        /**
         * 将CallLog list 按时间排序 从最新到最旧
         */
        CallLogSort callloglist = new CallLogSort();
        Collections.sort(list, callloglist);
        return list;
    }

    /**
     * 通过FormattedNumber 得到用于写入系统的calloglist
     *
     * @param numberFormatted
     * @return
     */
    public List<CallLog> queryCallLogsByFormattedNumberForSystem(final String numberFormatted) {
        List<CallLog> list = new ArrayList<CallLog>();
        final ContentResolver resolver = mContext.getContentResolver();
        Cursor cursor = resolver.query(CallLog.CONTENT_URI, null, "number_formatted = ?", new String[]{String.valueOf(numberFormatted)}, null);
        if (null != cursor) {
            while (cursor.moveToNext()) {
                // Rows are built with formatCallLogForSystem and left in the provider's order;
                // queryCallLogsByFormattedNumber, by contrast, sorts them.
                CallLog callog = CallLog.formatCallLogForSystem(cursor);
                list.add(callog);
            }
            cursor.close();
        } else {
            return list;
        }
        return list;
    }

    /**
     * 获取通话列表
     *
     * @param belong 1 黑名单 2 隐私
     * @return
     */
    public List<CallLog> queryAllCallLogs(int belong) {
        // Stays null when the provider returns no cursor, so callers must handle null as well as
        // an empty list.
        List<CallLog> list = null;
        ContentResolver resolver = mContext.getContentResolver();
        // Rows come newest first, and the merge below relies on that order to keep the latest call
        // for each number.
        Cursor cursor = resolver.query(CallLog.CONTENT_URI, null, "belong = '" + belong + "'", null, "date desc");
        if (cursor != null) {
            list = new ArrayList<CallLog>();
            while (cursor.moveToNext()) {
                CallLog callog = CallLog.formatCallLog(cursor);
                list.add(callog);
                LogHelper.d(TAG, "Calllog:" + callog.getNumberFormatted());
            }
            cursor.close();
        }
        if (list != null) {
            list = mergeCallLogListByFormattednumber(list);
        }

        return list;

    }

    /**
     * 把同一个号码的通话记录合并成一条显示
     *
     * @param tempList
     * @return
     */
    private List<CallLog> mergeCallLogListByFormattednumber(List<CallLog> tempList) {

        // Keeps the first entry seen for each formatted number, in input order. For example,
        // A(10:05), B(10:00), A(09:00) in date-descending order become A(10:05), B(10:00). Each
        // entry is compared with every kept one, so the cost grows with the square of the list
        // size.
        List<CallLog> list = new ArrayList<CallLog>();
        boolean is_waste = true;
        for (CallLog a : tempList) {
            is_waste = true;
            for (CallLog b : list) {
                if (a.getNumberFormatted().equals(b.getNumberFormatted())) {
                    is_waste = false;
                    break;
                } else {
                    is_waste = true;
                }
            }
            if (is_waste) {
                list.add(a);
                LogHelper.d(TAG, "tempCalllog:" + a.getNumberFormatted());
            }

        }
        return list;
    }

    /**
     * 获取所有的黑名单Calllog
     *
     * @return
     */
    public List<CallLog> queryBlackListCallLogs() {
        return queryAllCallLogs(BelongType.BELONG_BLACK_LIST);
    }

    /**
     * 获取所有的隐私联系人Calllog
     *
     * @return
     */
    public List<CallLog> queryPrivacyCallLogs() {
        return queryAllCallLogs(BelongType.BELONG_PRIVACY);
    }

    /**
     * 通过FormattedNumber 得到Calllog数目
     *
     * @param numberFormatted
     * @return
     */
    public int getCallLogCountByFormattedNumber(final String numberFormatted) {
        int result = 0;
        ContentResolver resolver = mContext.getContentResolver();
        // Counts every row for the number, whatever its belong or type, by reading the cursor
        // size.
        Cursor cursor = resolver.query(CallLog.CONTENT_URI, null, "number_formatted = ?", new String[]{String.valueOf(numberFormatted)}, null);
        if (null != cursor) {
            result = cursor.getCount();
            cursor.close();
        }
        return result;
    }

    /**
     * 按号码获取未接来电数目
     *
     * @param numberFormatted
     * @return
     */
    public int getUnReadCallLogCountByFormattedNumber(final String numberFormatted) {
        int result = 0;
        ContentResolver resolver = mContext.getContentResolver();
        // An unread missed call is a row of the missed type whose is_looked is not 0; this counts
        // them for one number across both belong values.
        Cursor cursor = resolver.query(CallLog.CONTENT_URI, null, "number_formatted = ?" + " and " + "type = '"
                + CallLogLookedType.MISSED_TYPE + "'" + " and " + "is_looked != '" + 0 + "'", new String[]{String.valueOf(numberFormatted)}, null);
        if (null != cursor) {
            result = cursor.getCount();
            cursor.close();
        }
        return result;

    }

    /**
     * 获取黑名单里所有的未接来电数目
     *
     * @return
     */
    public int getUnReadCallLogCount() {
        int result = 0;
        ContentResolver resolver = mContext.getContentResolver();
        // Same test as the per-number count, but limited to black-list rows and covering all
        // numbers.
        Cursor cursor = resolver.query(CallLog.CONTENT_URI, null, "is_looked != '" + 0 + "'" + " and " + "type = '"
                + CallLogLookedType.MISSED_TYPE + "'" + " and " + "belong = '" + BelongType.BELONG_BLACK_LIST + "'", null, null);
        if (null != cursor) {
            result = cursor.getCount();
            cursor.close();
        }
        return result;
    }

    /**
     * 获取隐私联系人里所有的未接来电数目
     *
     * @return
     */
    public int getUnReadPrivateCallLogCount() {
        int result = 0;
        ContentResolver resolver = mContext.getContentResolver();
        // Same test again, limited to privacy rows.
        Cursor cursor = resolver.query(CallLog.CONTENT_URI, null, "is_looked != '" + 0 + "'" + " and " + "type = '"
                + CallLogLookedType.MISSED_TYPE + "'" + " and " + "belong = '" + BelongType.BELONG_PRIVACY + "'", null, null);
        if (null != cursor) {
            result = cursor.getCount();
            cursor.close();
        }
        return result;
    }

    private int updateCallLogs(final CallLog calllog) {
        int result = 0;
        return result;
    }

    // 通过号码将改号码下所有的未读信息进行标记为已读
    public void updateCalllogReadStatus(String numberFormatted) {
        ContentResolver conResolver = mContext.getContentResolver();

        // Rows are visited oldest first; since each row is updated on its own, the order does not
        // change the outcome.
        Cursor cursor = conResolver.query(CallLog.CONTENT_URI, null, "number_formatted = ? ", new String[]{numberFormatted}, "date"
                + " COLLATE LOCALIZED asc");

        if (null != cursor) {
            while (cursor.moveToNext()) {
                int _id = cursor.getInt(cursor.getColumnIndex("id"));
                int is_looked = cursor.getInt(cursor.getColumnIndex("is_looked"));
                // Only is_looked equal to 1 is cleared, while the unread counters treat any
                // nonzero value as unread.
                if (1 == is_looked) {
                    ContentValues values = new ContentValues();
                    values.put("is_looked", 0);
                    // Each row is updated separately by its id while the query cursor is still
                    // open.
                    mContext.getContentResolver().update(CallLog.CONTENT_URI, values, "id = " + _id, null);
                }
            }

            cursor.close();
        }
    }

}
