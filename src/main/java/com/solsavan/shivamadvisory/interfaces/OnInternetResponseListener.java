package com.solsavan.shivamadvisory.interfaces;

/**
 * This Class use for getting Response from internetRequests AsyncTask
 */
public interface OnInternetResponseListener {
    void onResponse(int responseCode, String responseBody);

    /**
     * InternetRequest passes -1 here for local failures and otherwise passes the last HTTP status
     * code.
     */
    void onError(int responseCode, String responseBody);
}
