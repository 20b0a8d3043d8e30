/*
 * Stores a chosen font size together with its position in a list of choices, and reads each back
 * with a default.
 */
package com.solsavan.shivamadvisory.sharedprefs;

import android.content.Context;
import android.content.SharedPreferences;

public class FontSizeSharedPreferences {
    private static String FontSizePrefsName = "prefs_font_sizes";

    /**
     * Both values go in one commit, so a size and its index are never saved apart.
     */
    public static boolean saveFontSize(Context mContext,int SizeInPoints , int Index)
    {
        SharedPreferences mSharedPreferences = mContext.getSharedPreferences(FontSizePrefsName,Context.MODE_PRIVATE);
        SharedPreferences.Editor mEditor = mSharedPreferences.edit();
        mEditor.putInt("font_size",SizeInPoints);
        mEditor.putInt("index",Index);
        return mEditor.commit();
    }

    public static int getFontSize(Context mContext)
    {
        // 16 and index 2 are returned until saveFontSize has run.
        return mContext.getSharedPreferences(FontSizePrefsName,Context.MODE_PRIVATE).getInt("font_size",16);
    }

    public static int getFontSizeIndex(Context mContext)
    {
        return mContext.getSharedPreferences(FontSizePrefsName,Context.MODE_PRIVATE).getInt("index",2);
    }

}
