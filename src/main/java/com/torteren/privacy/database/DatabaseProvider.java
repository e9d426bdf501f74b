/*
 * Exposes one SQLite database through content URIs, mapping each of five single-segment paths
 * under the authority to the table of the same name. Every CRUD method resolves its URI with the
 * static matcher, throws IllegalArgumentException when nothing matches, and runs the operation on
 * the helper's database. Insert, update and delete also notify observers of the root URI and of
 * the specific URI. The helper is built only in onCreate, so the database getters throw
 * IllegalStateException before that. The schema is created by replaying patch arrays from the
 * stored version up to DATABASE_VERSION.
 */
package com.torteren.privacy.database;

import android.content.ContentProvider;
import android.content.ContentResolver;
import android.content.ContentUris;
import android.content.ContentValues;
import android.content.Context;
import android.content.UriMatcher;
import android.database.Cursor;
import android.database.SQLException;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.net.Uri;

public class DatabaseProvider extends ContentProvider {
    private static final String TAG = DatabaseProvider.class.getSimpleName();

    private static final String DATABASE_NAME = "privacy.db";
    /**
     * Must equal the number of entries in DATABASE_PATCHES, because upgradeDatabase runs patch
     * indexes from the old version up to this value minus one.
     */
    private static final int DATABASE_VERSION = 1;

    private static final String AUTHORITY = "com.torteren.privacy.DatabaseProvider";
    /**
     * Root URI that every change notification is sent to, whatever table was touched.
     */
    public static final Uri CONTENT_HEAD_URI = Uri.parse("content://" + AUTHORITY);

    private DatabaseHelper mDatabaseHelper;

    /**
     * Distinct codes returned by sUriMatcher.match; each case in the switch statements below maps
     * one code back to its table name.
     */
    private static final int CODE_PRIVATE_CONTACT = 1;
    private static final int CODE_PRIVATE_SMS = 2;
    private static final int CODE_PRIVATE_SMS_THREADID = 3;
    private static final int CODE_PRIVATE_CALLS = 4; //通话记录
    private static final int CODE_BLOCK_SMS_KEYWORD = 5;


    /**
     * NO_MATCH makes unregistered URIs return -1, which falls to the default branch and throws.
     */
    private static final UriMatcher sUriMatcher = new UriMatcher(UriMatcher.NO_MATCH);

    static {
        sUriMatcher.addURI(AUTHORITY,
                "calls", CODE_PRIVATE_CALLS);
        sUriMatcher.addURI(AUTHORITY,
                "contacts", CODE_PRIVATE_CONTACT);
        sUriMatcher.addURI(AUTHORITY,
                "sms", CODE_PRIVATE_SMS);
        sUriMatcher.addURI(AUTHORITY,
                "sms_thread", CODE_PRIVATE_SMS_THREADID);
        sUriMatcher.addURI(AUTHORITY,
                "block_sms_keyword", CODE_BLOCK_SMS_KEYWORD);
    }

    /**
     * The first call lets SQLiteOpenHelper open or create the file, which triggers
     * DatabaseHelper.onCreate or onUpgrade.
     */
    private SQLiteDatabase getWritableDatabase() {
        if (mDatabaseHelper == null) {
            throw new IllegalStateException("Database is not created yet.");
        }
        return mDatabaseHelper.getWritableDatabase();
    }

    private SQLiteDatabase getReadableDatabase() {
        if (mDatabaseHelper == null) {
            throw new IllegalStateException("Database is not created yet.");
        }
        return mDatabaseHelper.getReadableDatabase();
    }

    protected void throwUnknownUriException(Uri uri) {
        throw new IllegalArgumentException("Unknown URI : " + uri);
    }

    /**
     * The root is always notified; the specific URI is notified as well only when it differs, so a
     * change on the root itself is not announced twice.
     */
    protected void notifyChange(Uri uri) {
        ContentResolver cr = getContext().getContentResolver();
        cr.notifyChange(CONTENT_HEAD_URI, null);

        if (!uri.equals(CONTENT_HEAD_URI)) {
            cr.notifyChange(uri, null);
        }
    }

    @Override
    public int delete(Uri uri, String selection, String[] selectionArgs) {
        SQLiteDatabase db = getWritableDatabase();

        String table = null;

        // throwUnknownUriException always throws, so table is never null when db.delete runs.
        // As with insert, observers are told when rows changed.
        switch (sUriMatcher.match(uri)) {
            case CODE_PRIVATE_CALLS:
                table = "calls";
                break;
            case CODE_PRIVATE_CONTACT:
                table = "contacts";
                break;
            case CODE_PRIVATE_SMS:
                table = "sms";
                break;
            case CODE_PRIVATE_SMS_THREADID:
                table = "sms_thread";
                break;
            case CODE_BLOCK_SMS_KEYWORD:
                table = "block_sms_keyword";
                break;
            default:
                throwUnknownUriException(uri);
                break;
        }

        // A null selection deletes every row in the table; a count of 0 sends no notification.
        int count = db.delete(table, selection, selectionArgs);
        if (count > 0) {
            notifyChange(uri);
        }
        return count;
    }

    @Override
    public String getType(Uri uri) {
        return null;
    }

    @Override
    public Uri insert(Uri uri, ContentValues values) {
        Uri resuUri = null;

        // Unlike delete, the match is done before the database is opened.
        int table = sUriMatcher.match(uri);

        SQLiteDatabase db = getWritableDatabase();

        String t = "";

        switch (table) {
            case CODE_PRIVATE_CALLS:
                t = "calls";
                break;
            case CODE_PRIVATE_CONTACT:
                t = "contacts";
                break;
            case CODE_PRIVATE_SMS:
                t = "sms";
                break;
            case CODE_PRIVATE_SMS_THREADID:
                t = "sms_thread";
                break;
            case CODE_BLOCK_SMS_KEYWORD:
                t = "block_sms_keyword";
                break;
            default:
                throwUnknownUriException(uri);
                break;
        }

        // SQLiteDatabase.insert returns -1 on failure, which fails the id > 0 test and leaves the
        // result null.
        long id = db.insert(t, null, values);
        if (id > 0) {
            resuUri = ContentUris.withAppendedId(uri, id);
            notifyChange(resuUri);
        }


        return resuUri;
    }

    @Override
    public boolean onCreate() {
        // Only constructs the helper; the database file is not opened until the first getter call,
        // and returning true reports a successful start.
        mDatabaseHelper = new DatabaseHelper(getContext());
        return true;
    }

    @Override
    public Cursor query(Uri uri, String[] projection, String selection, String[] selectionArgs, String sortOrder) {
        int table = sUriMatcher.match(uri);

        Cursor cursor;

        SQLiteDatabase db = getWritableDatabase();

        String t = null;

        switch (table) {
            case CODE_PRIVATE_CALLS:
                t = "calls";
                break;
            case CODE_PRIVATE_CONTACT:
                t = "contacts";
                break;
            case CODE_PRIVATE_SMS:
                t = "sms";
                break;
            case CODE_PRIVATE_SMS_THREADID:
                t = "sms_thread";
                break;
            case CODE_BLOCK_SMS_KEYWORD:
                t = "block_sms_keyword";
                break;
            default:
                throwUnknownUriException(uri);
                break;
        }

        // No grouping or having clause is used, and no notification URI is set on the cursor; the
        // caller owns the cursor and must close it.
        cursor = db.query(t, projection, selection, selectionArgs, null, null, sortOrder);

        return cursor;
    }

    @Override
    public int update(Uri uri, ContentValues values, String selection, String[] selectionArgs) {
        int table = sUriMatcher.match(uri);
        int count;

        SQLiteDatabase db = getWritableDatabase();

        String t = null;

        switch (table) {
            case CODE_PRIVATE_CALLS:
                t = "calls";
                break;
            case CODE_PRIVATE_CONTACT:
                t = "contacts";
                break;
            case CODE_PRIVATE_SMS:
                t = "sms";
                break;
            case CODE_PRIVATE_SMS_THREADID:
                t = "sms_thread";
                break;
            case CODE_BLOCK_SMS_KEYWORD:
                t = "block_sms_keyword";
                break;
            default:
                throwUnknownUriException(uri);
                break;
        }

        // Follows the same rule as delete: observers hear about the request URI only when at least
        // one row changed.
        count = db.update(t, values, selection, selectionArgs);
        if (count > 0) {
            notifyChange(uri);
        }

        return count;
    }


    private static class DatabaseHelper extends SQLiteOpenHelper {
        /**
         * Holds the database passed to onCreate or onUpgrade so that upgradeDatabase can run
         * statements on it.
         */
        private SQLiteDatabase db;

        public DatabaseHelper(Context context) {
            // A null factory gives the default cursor type.
            super(context, DATABASE_NAME, null, DATABASE_VERSION);
        }

        @Override
        public void onCreate(SQLiteDatabase db) {
            this.db = db;
            // A new file starts at version 0, so every patch up to DATABASE_VERSION is applied.
            upgradeDatabase(0, DATABASE_VERSION);
        }

        @Override
        public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
            this.db = db;
            // Uses the constant rather than the newVersion argument; with version 1 on record and
            // DATABASE_VERSION 2, only DATABASE_PATCHES[1] would run.
            upgradeDatabase(oldVersion, DATABASE_VERSION);
        }

        @Override
        public synchronized void close() {
            if (db != null) {
                db.close();
            }
            super.close();
        }

        /**
         * For 0 to 1 the loop runs patch index 0 (V1) statement by statement. An SQLException ends
         * the remaining statements and is printed rather than rethrown.
         */
        private void upgradeDatabase(int oldVerison, int newVersion) {
            try {
                for (int i = oldVerison; i < newVersion; i++) {
                    String[] sqls = DATABASE_PATCHES[i];
                    for (String sql : sqls) {
                        db.execSQL(sql);
                    }
                }
            } catch (SQLException e) {
                e.printStackTrace();
            }
        }

        /**
         * Entry i moves the schema from version i to i+1. Each statement uses IF NOT EXISTS, so
         * replaying it is harmless. The key column is named id in block_sms_keyword and calls, and
         * _id in the other three tables.
         */
        private static final String[][] DATABASE_PATCHES = {
                // V1
                {
                        "CREATE TABLE IF NOT EXISTS block_sms_keyword" +
                                "(id INTEGER PRIMARY KEY AUTOINCREMENT," +
                                "keyword TEXT)",
                        "CREATE TABLE IF NOT EXISTS contacts" +
                                "(_id INTEGER PRIMARY KEY AUTOINCREMENT," +
                                "belong INTEGER," +
                                "name TEXT," +
                                "number TEXT," +
                                "number_formatted TEXT," +
                                "hangding_type INTEGER," +
                                "block_type INTEGER)",
                        "CREATE TABLE IF NOT EXISTS sms" +
                                "(_id INTEGER PRIMARY KEY AUTOINCREMENT," +
                                "belong INTEGER," +
                                "body TEXT," +
                                "thread_id INTEGER," +
                                "date LONG," +
                                "address TEXT," +
                                "read INTEGER," +
                                "status INTEGER," +
                                "type INTEGER)",
                        "CREATE TABLE IF NOT EXISTS sms_thread" +
                                "(_id INTEGER PRIMARY KEY AUTOINCREMENT," +
                                "belong INTEGER," +
                                "number_formatted TEXT," +
                                "thread_id INTEGER)",
                        "CREATE TABLE IF NOT EXISTS calls" +
                                "(id INTEGER PRIMARY KEY AUTOINCREMENT," +
                                "belong INTEGER," +
                                "number TEXT," +
                                "number_formatted TEXT," +
                                "date LONG," +
                                "is_looked BOOLEAN," +
                                "type INTEGER)"
                },


        };
    }
}
