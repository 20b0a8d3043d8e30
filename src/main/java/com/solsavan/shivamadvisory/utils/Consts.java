/*
 * Holds static app checks; its one method compares the running SDK level with Android 7.0.
 */
package com.solsavan.shivamadvisory.utils;

import android.os.Build;

/**
 * App-wide checks.
 */
public class Consts {

    /**
     * True from Android 7.0 (API 24), where a file:// URI may no longer leave the app, so files
     * have to be shared through the FileProvider.
     */
    public static boolean versionCheck() {
        return Build.VERSION.SDK_INT >= Build.VERSION_CODES.N;
    }
}
