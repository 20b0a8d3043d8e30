/*
 * Asks the system connectivity service for the active network. The screen tests set that network
 * to null to reach the app's offline path.
 */
package com.solsavan.shivamadvisory.utils;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

/**
 * Tells whether the device has a working network connection.
 */
public class InternetStatus {

    /**
     * True only when there is an active network and it is connected.
     */
    public static boolean isConnectingToInternet(Context mContext) {
        ConnectivityManager mConnectivity = (ConnectivityManager) mContext.getSystemService(Context.CONNECTIVITY_SERVICE);
        // getActiveNetworkInfo returns null when no network is active, hence the null check below.
        NetworkInfo mNetworkInfo = mConnectivity.getActiveNetworkInfo();
        return mNetworkInfo != null && mNetworkInfo.isConnected();
    }
}
