/*
 * Robolectric tests that call the app's request, analytics, preference and database helpers
 * directly, with no screen. Requests go to a LocalServer on the loopback address. They run as
 * AsyncTasks and report to a listener, so each one goes through run, which pumps the main looper
 * until the task has finished. Every test gets a fresh Robolectric application, so preferences and
 * the database start out empty, and the default values checked at the start of several tests rely
 * on that.
 */
package com.solsavan.shivamadvisory;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.net.ConnectivityManager;

import com.solsavan.shivamadvisory.database.DatabaseHelper;
import com.solsavan.shivamadvisory.interfaces.OnInternetResponseListener;
import com.solsavan.shivamadvisory.internet.ApplicationAnalytics;
import com.solsavan.shivamadvisory.internet.InternetRequests;
import com.solsavan.shivamadvisory.models.FirebaseAnalyticsModel;
import com.solsavan.shivamadvisory.models.UpdateModel;
import com.solsavan.shivamadvisory.models.UserModel;
import com.solsavan.shivamadvisory.sharedprefs.AppPreferences;
import com.solsavan.shivamadvisory.sharedprefs.FontSizeSharedPreferences;
import com.solsavan.shivamadvisory.sharedprefs.NotificationPrefrences;
import com.solsavan.shivamadvisory.sharedprefs.NotificationRingtonePreference;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowLog;

import java.io.File;
import java.util.HashMap;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

/**
 * The calls that the rest of the app makes: requests, analytics, preferences and the database.
 */
@RunWith(RobolectricTestRunner.class)
public class AppCallsTest {

    /**
     * The saved-user response: a status and a data field, into which either an object or a
     * one-element array is formatted.
     */
    private static final String USER = "{\"status\":1,\"data\":%s}";
    /**
     * One user record. The %d sets is_active: 1 leaves isUserExpired false, and 0 makes it true,
     * as userDetailsExpiryAndLogout shows.
     */
    private static final String USER_DATA = "{\"full_name\":\"Ravi Shah\",\"id\":\"17\",\"imei\":\"356938035643809\","
            + "\"mobile\":\"9876543210\",\"fcm_token\":\"tok\",\"exp_date\":\"2027-03-31\",\"is_active\":%d}";

    /**
     * Robolectric's application context, which AppPreferences and DatabaseHelper use for their
     * storage.
     */
    private final Context mContext = RuntimeEnvironment.getApplication();

    /**
     * Runs one request to the end and returns what reached the listener, one "code body" line each.
     */
    private List<String> run(Context context, int type, String url, HashMap<String, Object> headers, HashMap<String, Object> params) throws Exception {
        // Copy-on-write, so the wait condition can read the list while the listener adds to it.
        final List<String> results = new CopyOnWriteArrayList<>();
        // InternetRequest is an inner class, so it needs an outer InternetRequests instance. Type
        // 0 makes a GET and 1 a POST, as the echo answers show. The last flag is true only when
        // any headers were given.
        InternetRequests.InternetRequest request = new InternetRequests().new InternetRequest(
                context, false, type, url, null, false, headers, params, !headers.isEmpty());
        request.setOnInternetResponseListener(new OnInternetResponseListener() {
            @Override
            public void onResponse(int responseCode, String responseBody) {
                results.add("response " + responseCode + " " + responseBody);
            }

            @Override
            public void onError(int responseCode, String responseBody) {
                results.add("error " + responseCode + " " + responseBody);
            }
        });
        // execute runs the request on a background thread, and its result comes back through the
        // main looper, which waitFor pumps.
        request.execute();
        // Waiting for FINISHED as well as for a result means that any second callback would
        // already have landed before the list is returned, so the size checks mean something.
        LocalServer.waitFor(() -> !results.isEmpty() && request.getStatus() == android.os.AsyncTask.Status.FINISHED);
        return results;
    }

    @Test
    public void internetRequestGetsAndPostsForm() throws Exception {
        try (LocalServer server = new LocalServer(new byte[0])) {
            // An empty GET comes back as the method, an empty body and token=null, because no
            // X-Token header was sent; hence the two spaces.
            List<String> got = run(mContext, 0, server.url("/echo"), new HashMap<String, Object>(), new HashMap<String, Object>());
            assertEquals("[response 200 GET  token=null]", got.toString());

            HashMap<String, Object> headers = new HashMap<>();
            headers.put("X-Token", "t1");
            HashMap<String, Object> params = new HashMap<>();
            // An Integer value is written into the body in its string form.
            params.put("mobile", 98765);
            List<String> posted = run(mContext, 1, server.url("/echo"), headers, params);
            // In the form body every pair is followed by "&", the last one too, so a single
            // parameter gives mobile=98765&.
            assertEquals("[response 200 POST mobile=98765& token=t1]", posted.toString());

            HashMap<String, Object> special = new HashMap<>();
            // The value holds the same characters that separate form pairs.
            special.put("note", "buy & hold=yes");
            List<String> encoded = run(mContext, 1, server.url("/echo"), new HashMap<String, Object>(), special);
            // The value is URL-encoded: a space becomes +, & becomes %26 and = becomes %3D, so the
            // separators stay unambiguous.
            assertEquals("[response 200 POST note=buy+%26+hold%3Dyes& token=null]", encoded.toString());
        }
    }

    @Test
    public void internetRequestReportsErrorStatusAndNoConnection() throws Exception {
        try (LocalServer server = new LocalServer(new byte[0])) {
            // The 404 reaches onError with its status code; the body after the code is not
            // checked.
            List<String> missing = run(mContext, 0, server.url("/missing"), new HashMap<String, Object>(), new HashMap<String, Object>());
            // Reported once, from the main thread.
            assertEquals(missing.toString(), 1, missing.size());
            assertTrue(missing.toString(), missing.get(0).startsWith("error 404 "));

            // The offline request is given an activity context because the no-connection path
            // shows a dialog titled No Internet.
            MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
            ConnectivityManager connectivity = (ConnectivityManager) activity.getSystemService(Context.CONNECTIVITY_SERVICE);
            // With no active network, InternetStatus.isConnectingToInternet returns false.
            shadowOf(connectivity).setActiveNetworkInfo(null);
            List<String> offline = run(activity, 0, server.url("/echo"), new HashMap<String, Object>(), new HashMap<String, Object>());
            // Code -1 marks a request that never reached the server.
            assertEquals("[error -1 No Internet Connection]", offline.toString());
            AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
            assertEquals("No Internet", shadowOf(dialog).getTitle().toString());
        }
    }

    @Test
    public void analyticsEventCarriesModelAndSavedUser() {
        // The analytics helper reads the saved user, so a user is stored first.
        AppPreferences.saveUserDetails(mContext, String.format(USER, String.format(USER_DATA, 1)));
        ApplicationAnalytics.sendAnalyticsToFirebase(mContext, new FirebaseAnalyticsModel("7", "Rates", "Daily rates"));

        // The event is read back from the log under the FirebaseAnalytics tag, and the last entry
        // is this event.
        List<ShadowLog.LogItem> logs = ShadowLog.getLogsForTag("FirebaseAnalytics");
        String event = logs.get(logs.size() - 1).msg;
        assertTrue(event, event.startsWith("select_content "));
        // Each model field and each saved-user field must appear as key=value in the event text;
        // the description is sent as content_type.
        for (String part : new String[]{"item_id=7", "item_name=Rates", "content_type=Daily rates",
                "IMEI=356938035643809", "activation_status=1", "Mobile_No=9876543210"}) {
            assertTrue(event, event.contains(part));
        }
    }

    @Test
    public void userDetailsExpiryAndLogout() {
        // With no user saved, the user counts as expired.
        assertTrue(AppPreferences.isUserExpired(mContext));

        String asObject = String.format(USER, String.format(USER_DATA, 1));
        // saveUserDetails returns true once the response is stored, and getUserResponse gives back
        // exactly the same string.
        assertTrue(AppPreferences.saveUserDetails(mContext, asObject));
        assertEquals(asObject, AppPreferences.getUserResponse(mContext));
        assertFalse(AppPreferences.isUserExpired(mContext));
        UserModel user = AppPreferences.getUserModel(mContext);
        assertEquals("Ravi Shah", user.getFullName());
        assertEquals("17", user.getID());
        assertEquals("356938035643809", user.getIMEI());
        assertEquals("9876543210", user.getMobileNo());
        assertEquals("tok", user.getTokenID());
        assertEquals("2027-03-31", user.getExpiredDate());
        // is_active is read as a string, so the number 1 becomes "1".
        assertEquals("1", user.getIsActive());

        // Here data holds a one-element array with is_active 0. The fields are still read, from
        // the array's element, and 0 makes the user expired.
        AppPreferences.saveUserDetails(mContext, String.format(USER, "[" + String.format(USER_DATA, 0) + "]"));
        assertTrue(AppPreferences.isUserExpired(mContext));
        assertEquals("0", AppPreferences.getUserModel(mContext).getIsActive());

        // A row is put in directly, so that logout has something to remove.
        SQLiteDatabase notes = new DatabaseHelper(mContext).getWritableDatabase();
        ContentValues cv = new ContentValues();
        cv.put("n_title", "Before logout");
        notes.insert("tbl_notifications", null, cv);
        notes.close();
        // logoutUser empties the notification table, clears the stored response and returns true.
        assertTrue(AppPreferences.logoutUser(mContext));
        // The stored notifications are gone; the table stays for the next login.
        Cursor left = new DatabaseHelper(mContext).getReadableDatabase().query("tbl_notifications", null, null, null, null, null, null);
        assertEquals(0, left.getCount());
        left.close();
        assertNull(AppPreferences.getUserResponse(mContext));
        // After logout getUserModel still returns a model, with null fields, rather than null.
        assertNull(AppPreferences.getUserModel(mContext).getFullName());
    }

    @Test
    public void otherAppPreferencesReadBackWhatWasSaved() throws Exception {
        // Before anything is saved, the update state reads as version 0.0 with later not pressed.
        UpdateModel before = AppPreferences.getUpdateLaterData(mContext);
        assertEquals(0.0, before.getVersion(), 0);
        assertFalse(before.isLaterPressed());
        UpdateModel later = new UpdateModel();
        // The version is a double, and the compulsory and later flags are stored alongside it.
        later.setVersion(2.5);
        later.setCompulsory(true);
        later.setLaterPressed(true);
        // This two-argument isLaterPressed stores all three fields of the model, and
        // getUpdateLaterData reads them back.
        AppPreferences.isLaterPressed(mContext, later);
        UpdateModel after = AppPreferences.getUpdateLaterData(mContext);
        assertEquals(2.5, after.getVersion(), 0);
        assertTrue(after.isCompulsory());
        assertTrue(after.isLaterPressed());

        // Defaults before anything is set: an empty string for the version data and -1 for the
        // near-expire dialog.
        assertEquals("", AppPreferences.getVersionData(mContext));
        AppPreferences.saveVersion(mContext, "{\"version\":2.5}");
        assertEquals("{\"version\":2.5}", AppPreferences.getVersionData(mContext));
        assertEquals(-1, AppPreferences.getNearExpireDialogClicked(mContext));
        AppPreferences.setNearExpireDialogClicked(mContext, 3);
        assertEquals(3, AppPreferences.getNearExpireDialogClicked(mContext));
        AppPreferences.setLastSyncId(mContext, 88);
        assertEquals(88, AppPreferences.getLastSyncId(mContext));

        // deleteInternalFile takes a folder path and deletes my_filename inside it. It returns
        // true while that file exists and false once it is gone.
        File dir = mContext.getFilesDir();
        assertTrue(new File(dir, "my_filename").createNewFile());
        assertTrue(AppPreferences.deleteInternalFile(dir.getPath()));
        assertFalse(AppPreferences.deleteInternalFile(dir.getPath()));
    }

    @Test
    public void smallPreferencesDefaultThenSaved() {
        // Defaults: font size 16 at index 2, no refresh pending, the ringtone flag false and the
        // ringtone name Default.
        assertEquals(16, FontSizeSharedPreferences.getFontSize(mContext));
        assertEquals(2, FontSizeSharedPreferences.getFontSizeIndex(mContext));
        assertFalse(NotificationPrefrences.isNeedRefresh(mContext));
        assertFalse(NotificationRingtonePreference.getRingtoneURI(mContext));
        assertEquals("Default", NotificationRingtonePreference.getRingoteName(mContext));

        // saveFontSize takes the size and its index together, and each is read back on its own.
        FontSizeSharedPreferences.saveFontSize(mContext, 20, 3);
        NotificationPrefrences.save(mContext, true);
        NotificationRingtonePreference.saveRingtone(mContext, true, "Chime");
        assertEquals(20, FontSizeSharedPreferences.getFontSize(mContext));
        assertEquals(3, FontSizeSharedPreferences.getFontSizeIndex(mContext));
        assertTrue(NotificationPrefrences.isNeedRefresh(mContext));
        assertTrue(NotificationRingtonePreference.getRingtoneURI(mContext));
        assertEquals("Chime", NotificationRingtonePreference.getRingoteName(mContext));
    }

    @Test
    public void upgradeRebuildsTableAndResetsLastSyncId() {
        // Builds a database by hand at the helper's own path, so that opening it through
        // DatabaseHelper finds an existing older schema.
        File path = mContext.getDatabasePath(DatabaseHelper.DB_NAME);
        path.getParentFile().mkdirs();
        SQLiteDatabase old = SQLiteDatabase.openOrCreateDatabase(path, null);
        old.execSQL("CREATE TABLE tbl_notifications (_id INTEGER PRIMARY KEY AUTOINCREMENT, n_title TEXT)");
        old.execSQL("INSERT INTO tbl_notifications (n_title) VALUES ('old one'), ('old two')");
        // A stored version one below DB_VERSION is what makes DatabaseHelper run its upgrade.
        old.setVersion(DatabaseHelper.DB_VERSION - 1);
        old.close();
        // Set beforehand so the test can see the upgrade reset it to 0.
        AppPreferences.setLastSyncId(mContext, 42);

        // Opening it writable runs the upgrade: the old rows go, the table comes back with newer
        // columns such as n_f1_extra, and the last sync id is reset.
        SQLiteDatabase upgraded = new DatabaseHelper(mContext).getWritableDatabase();
        Cursor rows = upgraded.query("tbl_notifications", null, null, null, null, null, null);
        assertEquals(0, rows.getCount());
        assertTrue(rows.getColumnIndex("n_f1_extra") >= 0);
        assertEquals(0, AppPreferences.getLastSyncId(mContext));
        ContentValues cv = new ContentValues();
        cv.put("n_title", "new one");
        // insert returns the new row id. 1 shows that the autoincrement counter started again with
        // the rebuilt table.
        assertEquals(1, upgraded.insert("tbl_notifications", null, cv));
    }
}
