/*
 * Static helpers that write debug text to the log or to a short toast, and that show alert dialogs
 * whose OK button only dismisses them. The error variant shows exactly the same dialog as
 * showDialog.
 */
package com.solsavan.shivamadvisory.messages;

import android.app.AlertDialog;
import android.content.Context;
import android.util.Log;
import android.widget.Toast;

/**
 * Logs, toasts and dialogs used across the app.
 */
public class Messages {

    /**
     * Writes a debug line. A null message is logged as "null", because Log rejects null.
     */
    public static void debugOnLog(String tag, String message) {
        Log.d(tag, String.valueOf(message));
    }

    /**
     * Shows a short toast with the given text, using the context that is passed in.
     */
    public static void debugOnToast(Context mContext, String message) {
        Toast.makeText(mContext, message, Toast.LENGTH_SHORT).show();
    }

    /**
     * Shows an information dialog with an OK button that closes it.
     */
    public static void showDialog(Context mContext, String title, String message) {
        new AlertDialog.Builder(mContext)
                .setTitle(title)
                .setMessage(message)
                .setPositiveButton("OK", null)
                .show();
    }

    /**
     * Shows an error dialog with an OK button that closes it.
     */
    public static void showErrorMessage(Context mContext, String title, String message) {
        // Has no styling of its own: the same title, message and OK button as any other dialog.
        showDialog(mContext, title, message);
    }
}
