package com.solsavan.shivamadvisory.interfaces;

import java.io.File;

/**
 * This Class use for getting Download response
 */
public interface OnFileDownloadCompleteListener {
    /**
     * Reports a finished download with its response code, local uri, file and arrayPosition.
     */
    void OnDownloadCompleteListener(int response_code, String local_uri, File file, int arrayPosition);
}
