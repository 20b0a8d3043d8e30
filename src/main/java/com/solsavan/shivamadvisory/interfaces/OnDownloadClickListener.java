package com.solsavan.shivamadvisory.interfaces;

import android.view.View;

/**
 *
 * This Class use for getting File download click listener
 * */
public interface OnDownloadClickListener {
    /**
     * These three values, 1 to 3, are the accepted values for the fileType argument.
     */
    int FILE_TYPE_EXCEL=1;
    int FILE_TYPE_DOCS=2;
    int FILE_TYPE_PDF=3;

    void onDownloadClickListener(View view, int id, String fileUrl, int fileType, int position);
}
