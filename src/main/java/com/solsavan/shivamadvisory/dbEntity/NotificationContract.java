/*
 * Holds the table and column names that DatabaseHelper uses to build the notifications table; the
 * _ID key comes from BaseColumns and becomes the autoincrement primary key.
 */
package com.solsavan.shivamadvisory.dbEntity;

import android.provider.BaseColumns;

/**
 *
 * This Class holds the table and column names for Notifications
 */
public class NotificationContract implements BaseColumns {
    public static final String TABLE_NAME = "tbl_notifications";
    /**
     * The database fills this with the current UTC time when an insert leaves it out.
     */
    public static final String NOTE_DATE = "n_date";
    public static final String NOTE_IMAGE = "n_image";
    public static final String NOTE_IS_BACKGROUND = "n_is_background";
    public static final String NOTE_TITLE = "n_title";
    public static final String NOTE_MESSAGE = "n_message";
    public static final String NOTE_TYPE = "n_type";
    public static final String NOTE_IS_DOWNLOADED = "n_is_downloaded";
    public static final String NOTE_FILE = "n_file";
    public static final String NOTE_LOCAL_URI = "n_local_file_uri";
    public static final String NOTE_FAVORITE = "n_favorite";
    public static final String NOTE_PAGE_NO = "n_page_no";
    public static final String NOTE_F1_EXTRA = "n_f1_extra";
}
