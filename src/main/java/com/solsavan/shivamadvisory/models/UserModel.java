/*
 * Holds the signed-in user's fields, all kept as strings, including isActive.
 */
package com.solsavan.shivamadvisory.models;

public class UserModel {
    String ID;
    String FullName;
    String TokenID;
    String IMEI;
    String MobileNo;
    String ExpiredDate;
    String isActive;

    public UserModel() {
    }

    /**
     * Sets five fields; ExpiredDate and isActive stay null until their setters run.
     */
    public UserModel(String ID, String fullName, String tokenID, String IMEI, String mobileNo) {
        this.ID = ID;
        FullName = fullName;
        TokenID = tokenID;
        this.IMEI = IMEI;
        MobileNo = mobileNo;
    }

    /**
     * AppPreferences.getUserModel fills these from the saved response's exp_date and is_active
     * keys.
     */
    public String getExpiredDate() {
        return ExpiredDate;
    }

    public void setExpiredDate(String expiredDate) {
        ExpiredDate = expiredDate;
    }

    public String getIsActive() {
        return isActive;
    }

    public void setIsActive(String isActive) {
        this.isActive = isActive;
    }

    public String getID() {
        return ID;
    }

    public void setID(String ID) {
        this.ID = ID;
    }

    public String getFullName() {
        return FullName;
    }

    public void setFullName(String fullName) {
        FullName = fullName;
    }

    public String getTokenID() {
        return TokenID;
    }

    public void setTokenID(String tokenID) {
        TokenID = tokenID;
    }

    public String getIMEI() {
        return IMEI;
    }

    public void setIMEI(String IMEI) {
        this.IMEI = IMEI;
    }

    public String getMobileNo() {
        return MobileNo;
    }

    public void setMobileNo(String mobileNo) {
        MobileNo = mobileNo;
    }
}
