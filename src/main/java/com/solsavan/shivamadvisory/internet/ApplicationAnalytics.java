/*
 * Logs one Firebase Analytics select_content event per call, joining the item fields of a
 * FirebaseAnalyticsModel with the IMEI, activation status and mobile number of the user read from
 * AppPreferences.
 */
package com.solsavan.shivamadvisory.internet;

import android.content.Context;
import android.os.Bundle;

import com.google.firebase.analytics.FirebaseAnalytics;
import com.solsavan.shivamadvisory.models.FirebaseAnalyticsModel;
import com.solsavan.shivamadvisory.models.UserModel;
import com.solsavan.shivamadvisory.sharedprefs.AppPreferences;

/**
 * This Class use for getting SendAnalyticsToFirebase
 */
public class ApplicationAnalytics {

    /**
     * Analytics Details Device Specific
     * Send Details to Firebase Console
     */
    public static void sendAnalyticsToFirebase(Context mContexts, FirebaseAnalyticsModel analyticsModel){
        FirebaseAnalytics mFirebaseAnalytics = FirebaseAnalytics.getInstance(mContexts);
        Bundle bundle=new Bundle();
        bundle.putString(FirebaseAnalytics.Param.ITEM_ID, analyticsModel.getId());
        bundle.putString(FirebaseAnalytics.Param.ITEM_NAME, analyticsModel.getItemName());
        // The item description travels in the standard content type parameter.
        bundle.putString(FirebaseAnalytics.Param.CONTENT_TYPE, analyticsModel.getItemDescription());
        // The user model is read again on each call, so the event carries whatever AppPreferences
        // holds at that moment.
        UserModel modelUser=AppPreferences.getUserModel(mContexts);
        bundle.putString("IMEI",modelUser.getIMEI());
        bundle.putString("activation_status",modelUser.getIsActive());
        bundle.putString("Mobile_No",modelUser.getMobileNo());
        mFirebaseAnalytics.logEvent(FirebaseAnalytics.Event.SELECT_CONTENT, bundle);
    }

}
