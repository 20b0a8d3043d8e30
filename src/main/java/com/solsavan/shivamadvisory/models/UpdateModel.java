/*
 * Holds one update offer: its version number, whether it is compulsory, and whether the user chose
 * to postpone it.
 */
package com.solsavan.shivamadvisory.models;

public class UpdateModel {

    boolean laterPressed;
    boolean isCompulsory;
    /**
     * Kept as a double, so AppPreferences stores it as text and parses it back.
     */
    double version;

    public UpdateModel() {
    }

    public double getVersion() {
        return version;
    }

    public void setVersion(double version) {
        this.version = version;
    }

    public boolean isCompulsory() {
        return isCompulsory;
    }

    public void setCompulsory(boolean compulsory) {
        isCompulsory = compulsory;
    }

    public boolean isLaterPressed() {
        return laterPressed;
    }

    public void setLaterPressed(boolean laterPressed) {
        this.laterPressed = laterPressed;
    }
}
