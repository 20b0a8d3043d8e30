/*
 * Stores a silent flag and a ringtone name together in one private preferences file.
 */
package com.solsavan.shivamadvisory.sharedprefs;

import android.content.Context;
import android.content.SharedPreferences;

public class NotificationRingtonePreference
{
    private static final String NOTIFICATION_RINGTONE_KEY = "shiv_notification_ringtone";

    /**
     * Both values go in one commit; a null Name removes the ring_name key, so getRingoteName falls
     * back to "Default".
     */
    public static boolean saveRingtone(Context mContext,boolean silent , String Name)
    {
        SharedPreferences mSharedPreferences = mContext.getSharedPreferences(NOTIFICATION_RINGTONE_KEY,Context.MODE_PRIVATE);
        SharedPreferences.Editor mEditor = mSharedPreferences.edit();
        mEditor.putBoolean("silent",silent);
        mEditor.putString("ring_name",Name);
        return mEditor.commit();
    }

    /**
     * Returns the saved silent flag, not a URI, and false when none is stored.
     */
    public static boolean getRingtoneURI(Context mContext)
    {
        SharedPreferences mSharedPreferences = mContext.getSharedPreferences(NOTIFICATION_RINGTONE_KEY,Context.MODE_PRIVATE);
        return mSharedPreferences.getBoolean("silent",false);
    }

    public static String getRingoteName(Context mContext)
    {
        SharedPreferences mSharedPreferences = mContext.getSharedPreferences(NOTIFICATION_RINGTONE_KEY,Context.MODE_PRIVATE);
        return mSharedPreferences.getString("ring_name","Default");
    }

}
