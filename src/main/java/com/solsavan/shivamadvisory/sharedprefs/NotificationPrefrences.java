/*
 * Keeps one boolean flag recording whether a refresh is pending, in a file named by
 * NOTIIFICATION_RECEIVED_KEY.
 */
package com.solsavan.shivamadvisory.sharedprefs;

import android.content.Context;
import android.content.SharedPreferences;

public class NotificationPrefrences {

    public static final String NOTIIFICATION_RECEIVED_KEY = "on_notification_received";

    public static boolean save(Context mContext , boolean isNeedRefresh)
    {
        SharedPreferences mSharedPrefrences = mContext.getSharedPreferences(NOTIIFICATION_RECEIVED_KEY,Context.MODE_PRIVATE);
        SharedPreferences.Editor mEditor = mSharedPrefrences.edit();
        mEditor.putBoolean("isNeedRefresh",isNeedRefresh);
        return mEditor.commit();
    }

    public static boolean isNeedRefresh(Context mContext)
    {
        SharedPreferences mSharedPrefrences = mContext.getSharedPreferences(NOTIIFICATION_RECEIVED_KEY,Context.MODE_PRIVATE);
        // Reads false until save has stored a value.
        return mSharedPrefrences.getBoolean("isNeedRefresh",false);
    }

}
