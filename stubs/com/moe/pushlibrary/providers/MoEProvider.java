/*
 * Each operation takes the URI's last path segment as the table name and throws
 * IllegalArgumentException unless it is one of the four contract tables. Insert returns null when
 * the row was skipped for a conflict.
 */
package com.moe.pushlibrary.providers;

import android.content.ContentProvider;
import android.content.ContentUris;
import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.net.Uri;

/**
 * Stand-in for the push library's content provider: the MoEDataContract tables in one SQLite
 * database. A row whose unique column already exists is not inserted again.
 */
public class MoEProvider extends ContentProvider {

    private SQLiteOpenHelper helper;

    @Override
    public boolean onCreate() {
        helper = new SQLiteOpenHelper(getContext(), "moengage.db", null, 1) {
            @Override
            public void onCreate(SQLiteDatabase db) {
                db.execSQL("CREATE TABLE datapoints (_id INTEGER PRIMARY KEY AUTOINCREMENT, gtime INTEGER, details TEXT)");
                db.execSQL("CREATE TABLE messages (_id INTEGER PRIMARY KEY AUTOINCREMENT, gtime INTEGER, msg TEXT, clicked INTEGER DEFAULT 0)");
                db.execSQL("CREATE TABLE inapps (_id INTEGER PRIMARY KEY AUTOINCREMENT, cid TEXT UNIQUE, type TEXT, msg TEXT, shown INTEGER DEFAULT 0)");
                db.execSQL("CREATE TABLE inbox (_id INTEGER PRIMARY KEY AUTOINCREMENT, details TEXT)");
            }

            @Override
            public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
            }
        };
        return true;
    }

    private static String table(Uri uri) {
        String table = uri.getLastPathSegment();
        if (MoEDataContract.DatapointEntity.TABLE.equals(table) || MoEDataContract.MessageEntity.TABLE.equals(table)
                || MoEDataContract.InAppMessageEntity.TABLE.equals(table) || MoEDataContract.UnifiedInboxEntity.TABLE.equals(table)) {
            return table;
        }
        throw new IllegalArgumentException("Unknown URI " + uri);
    }

    /** The query parameter "limit" caps the rows returned. */
    @Override
    public Cursor query(Uri uri, String[] projection, String selection, String[] selectionArgs, String sortOrder) {
        return helper.getReadableDatabase().query(table(uri), projection, selection, selectionArgs,
                null, null, sortOrder, uri.getQueryParameter("limit"));
    }

    @Override
    public Uri insert(Uri uri, ContentValues values) {
        long id = helper.getWritableDatabase().insertWithOnConflict(table(uri), null, values, SQLiteDatabase.CONFLICT_IGNORE);
        return id < 0 ? null : ContentUris.withAppendedId(uri, id);
    }

    @Override
    public int delete(Uri uri, String selection, String[] selectionArgs) {
        return helper.getWritableDatabase().delete(table(uri), selection, selectionArgs);
    }

    @Override
    public int update(Uri uri, ContentValues values, String selection, String[] selectionArgs) {
        return helper.getWritableDatabase().update(table(uri), values, selection, selectionArgs);
    }

    @Override
    public String getType(Uri uri) {
        return null;
    }
}
