/*
 * Creates the SQLite database that stores notifications and rebuilds its single table when
 * DB_VERSION rises. SQLiteOpenHelper calls onCreate for a new database file and onUpgrade when the
 * stored version is below DB_VERSION. onUpgrade clears the stored sync id, drops the table and its
 * autoincrement counter, then reuses onCreate, so any upgrade loses all saved notifications.
 */
package com.solsavan.shivamadvisory.database;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import com.solsavan.shivamadvisory.dbEntity.NotificationContract;
import com.solsavan.shivamadvisory.sharedprefs.AppPreferences;

/**
 * Note: Creates and upgrades the database of this application
 */
public class DatabaseHelper extends SQLiteOpenHelper {

    public static final String DB_NAME = "shivam_advisory_v6.db";
    /**
     * Raising this number makes SQLiteOpenHelper call onUpgrade on the next open, which wipes the
     * table.
     */
    public static final int DB_VERSION = 3;
    /**
     * Kept only for the AppPreferences call in onUpgrade.
     */
    Context mContext;

    public DatabaseHelper(Context context) {
        super(context, DB_NAME, null, DB_VERSION);
        mContext = context;
    }

    @Override
    public void onCreate(SQLiteDatabase db) {
        // Flag columns default to 0 and n_date to the SQLite CURRENT_TIMESTAMP, so an insert that
        // omits them still gets a value.
        final String CREATE_NOTIFICATION_TABLE =
                "CREATE TABLE IF NOT EXISTS " + NotificationContract.TABLE_NAME + "( " +
                        NotificationContract._ID + " INTEGER PRIMARY KEY AUTOINCREMENT," +
                        NotificationContract.NOTE_DATE + " DATETIME DEFAULT CURRENT_TIMESTAMP," +
                        NotificationContract.NOTE_IMAGE + " TEXT," +
                        NotificationContract.NOTE_IS_BACKGROUND + " INTEGER," +
                        NotificationContract.NOTE_TITLE + " TEXT," +
                        NotificationContract.NOTE_MESSAGE + " TEXT," +
                        NotificationContract.NOTE_TYPE + " INTEGER DEFAULT 0," +
                        NotificationContract.NOTE_IS_DOWNLOADED + " INTEGER DEFAULT 0," +
                        NotificationContract.NOTE_FILE + " TEXT," +
                        NotificationContract.NOTE_LOCAL_URI + " TEXT," +
                        NotificationContract.NOTE_FAVORITE + " INTEGER DEFAULT 0," +
                        NotificationContract.NOTE_PAGE_NO + " INTEGER DEFAULT 0," +
                        NotificationContract.NOTE_F1_EXTRA + " TEXT " +
                        ")";
        db.execSQL(CREATE_NOTIFICATION_TABLE);
    }

    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
        if (newVersion > oldVersion) {
            // Reset sync state and rebuild the notifications table from scratch
            AppPreferences.setLastSyncId(mContext, 0);
            db.execSQL("DROP TABLE IF EXISTS " + NotificationContract.TABLE_NAME);
            // Removing the table's sqlite_sequence row restarts AUTOINCREMENT, so the first row
            // after the rebuild gets _ID 1.
            db.execSQL("DELETE FROM SQLITE_SEQUENCE WHERE NAME = '" + NotificationContract.TABLE_NAME + "'");
            onCreate(db);
        }
    }
}
