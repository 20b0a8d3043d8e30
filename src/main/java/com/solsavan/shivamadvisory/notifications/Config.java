/*
 * Holds shared constants: six topic names, three event key strings, two notification ids and a
 * preferences file name.
 */
package com.solsavan.shivamadvisory.notifications;

public class Config {
    public static final String TOPIC_SPINNERS = "spinners";
    public static final String TOPIC_GINNERS = "ginners";
    public static final String TOPIC_TRADERS = "traders";
    public static final String TOPIC_BROKERS = "brokers";
    public static final String TOPIC_GINNER_SPINNERS = "ginners_spinners";
    public static final String TOPIC_GLOBAL = "global";

    public static final String REGISTRATION_COMPLETE = "registrationComplete";
    public static final String PUSH_NOTIFICATION = "pushNotification";
    public static final String REFRESH_NOTE_LIST = "refresh_note_list";

    /**
     * The two ids differ, so notifications posted under each are kept apart rather than one
     * replacing the other.
     */
    public static final int NOTIFICATION_ID = 100;
    public static final int NOTIFICATION_ID_BIG_IMAGE = 101;

    public static final String SHARED_PREF = "ah_firebase";
}
