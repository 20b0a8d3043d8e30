/*
 * Robolectric tests that start the app through its launch intent and check the notification list
 * that MainActivity hosts. Each test first writes rows straight into tbl_notifications through
 * DatabaseHelper, then opens the app and lays out the RecyclerView at a fixed size, so that every
 * row is bound, before reading or tapping the row views. Menu items, dialog buttons, swipe
 * gestures and local broadcasts are driven by hand, and the main looper is idled after each step
 * because the fragment posts its work there. Downloads and images are fetched from a LocalServer.
 */
package com.solsavan.shivamadvisory;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.graphics.Typeface;
import android.os.Environment;
import android.os.Looper;
import android.os.SystemClock;
import android.support.v4.content.LocalBroadcastManager;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.widget.RecyclerView;
import android.text.Spanned;
import android.text.style.StyleSpan;
import android.util.TypedValue;
import android.view.Menu;
import android.view.MotionEvent;
import android.view.View;
import android.view.Window;
import android.widget.ImageView;
import android.widget.TextView;

import com.solsavan.shivamadvisory.database.DatabaseHelper;
import com.solsavan.shivamadvisory.fragments.NotificationFragment;
import com.solsavan.shivamadvisory.sharedprefs.FontSizeSharedPreferences;
import com.solsavan.shivamadvisory.sharedprefs.NotificationPrefrences;
import com.squareup.picasso.Picasso;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

import java.io.File;
import java.nio.file.Files;

/**
 * The notification screen as the launcher opens it, used through its rows, menu, dialogs and
 * broadcasts.
 */
@RunWith(RobolectricTestRunner.class)
public class NotificationScreenTest {

    /**
     * Kept so that a test can pause and resume the same activity.
     */
    private ActivityController<MainActivity> mController;

    /**
     * Inserts a row with the columns most tests need and returns its new id; the message text is
     * built from the title.
     */
    private long insertNote(String title, String date, int type, String file, int favorite) {
        ContentValues cv = new ContentValues();
        cv.put("n_title", title);
        cv.put("n_date", date);
        cv.put("n_message", "Message of " + title);
        cv.put("n_type", type);
        cv.put("n_file", file);
        cv.put("n_favorite", favorite);
        return insert(cv);
    }

    private long insert(ContentValues cv) {
        // A fresh helper for each call, closed straight after, so the activity opens the table
        // itself and sees the committed rows.
        SQLiteDatabase mDatabase = new DatabaseHelper(RuntimeEnvironment.getApplication()).getWritableDatabase();
        long id = mDatabase.insert("tbl_notifications", null, cv);
        mDatabase.close();
        return id;
    }

    private Cursor row(long id) {
        // Returns a cursor moved to the row. After a delete the cursor has count 0, which is what
        // the callers check.
        Cursor mCursor = new DatabaseHelper(RuntimeEnvironment.getApplication()).getReadableDatabase()
                .query("tbl_notifications", null, "_id=?", new String[]{id + ""}, null, null, null);
        mCursor.moveToFirst();
        return mCursor;
    }

    /**
     * Starts the launcher activity that the manifest names, as the home screen does.
     */
    private MainActivity openApp() {
        Context app = RuntimeEnvironment.getApplication();
        // Going through the launch intent checks the manifest's launcher entry as well as the
        // screen.
        Intent launch = app.getPackageManager().getLaunchIntentForPackage(app.getPackageName());
        assertEquals(MainActivity.class.getName(), launch.getComponent().getClassName());
        mController = Robolectric.buildActivity(MainActivity.class, launch).setup();
        // Lets the loading that the fragment posted run before the list is read.
        shadowOf(Looper.getMainLooper()).idle();
        return mController.get();
    }

    private RecyclerView list(MainActivity activity) {
        // Idles first, so pending adapter updates land, then measures and lays out at 1080 by 8000
        // px. Without a layout pass there are no view holders at all, and the tall height keeps
        // every test row on screen.
        shadowOf(Looper.getMainLooper()).idle();
        RecyclerView rv = activity.findViewById(R.id.rvNotifications);
        rv.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(8000, View.MeasureSpec.EXACTLY));
        rv.layout(0, 0, 1080, 8000);
        return rv;
    }

    private View rowView(MainActivity activity, int position) {
        // Rows are looked up by adapter position after a fresh layout, so position 0 is the first
        // row in the list's order.
        return list(activity).findViewHolderForAdapterPosition(position).itemView;
    }

    private String text(View row, int id) {
        return ((TextView) row.findViewById(id)).getText().toString();
    }

    private void menu(MainActivity activity, int id) {
        // Calls the activity as the options panel would, so the item reaches the fragment's menu
        // handling.
        activity.onMenuItemSelected(Window.FEATURE_OPTIONS_PANEL, shadowOf(activity).getOptionsMenu().findItem(id));
        shadowOf(Looper.getMainLooper()).idle();
    }

    private void pressYes() {
        // The confirmation dialog may still be pending on the looper, so idle before fetching it,
        // and idle again so that the work the Yes button starts completes.
        shadowOf(Looper.getMainLooper()).idle();
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        dialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
    }

    @Test
    public void appOpensWithListNewestFirstAndMenu() {
        // Stored oldest first; the list shows the later n_date on top.
        insertNote("Older", "2026-01-01 09:00:00", 0, null, 0);
        insertNote("Newer", "2026-02-01 09:00:00", 0, null, 0);

        MainActivity activity = openApp();

        assertEquals(2, list(activity).getAdapter().getItemCount());
        assertEquals("Newer", text(rowView(activity, 0), R.id.txtTitle));
        assertEquals("Older", text(rowView(activity, 1), R.id.txtTitle));

        assertNotNull(activity.getSupportActionBar());
        Menu menu = shadowOf(activity).getOptionsMenu();
        assertEquals("Favorites", menu.findItem(R.id.mnu_favorite).getTitle().toString());
        assertEquals("View all", menu.findItem(R.id.mnu_view_all).getTitle().toString());
        assertEquals("Clear all", menu.findItem(R.id.mnu_clear_all).getTitle().toString());
    }

    @Test
    public void rowsShowDateBoldMessageLinkFileKindAndFontSize() {
        // Size 22 at index 4; the text size check below converts 22 sp to pixels to match it.
        FontSizeSharedPreferences.saveFontSize(RuntimeEnvironment.getApplication(), 22, 4);
        // One real link, then null, an empty string and the text NULL. Only the first shows the
        // link view.
        String[] links = {"https://example.com/news", null, "", "NULL"};
        for (int i = 0; i < links.length; i++) {
            ContentValues cv = new ContentValues();
            cv.put("n_title", "Note " + i);
            // The days count down as i goes up, so each row's list position equals its index i.
            cv.put("n_date", "2026-03-0" + (9 - i) + " 14:05:00");
            cv.put("n_message", "Buy *cotton* now");
            cv.put("n_f1_extra", links[i]);
            insert(cv);
        }
        ContentValues file = new ContentValues();
        file.put("n_title", "Report");
        file.put("n_date", "2026-01-01 08:00:00");
        file.put("n_message", "Monthly report");
        file.put("n_type", 2);
        // A file row of kind .xls with n_is_downloaded 1, so its button reads Open and its kind
        // icon is the excel drawable.
        file.put("n_file", "http://127.0.0.1/files/report.xls");
        file.put("n_is_downloaded", 1);
        insert(file);

        MainActivity activity = openApp();

        View first = rowView(activity, 0);
        // The stored 24-hour time 14:05 is shown as 02:05 PM, after the date in day/month/year
        // order.
        assertEquals("09/03/2026 02:05 PM", text(first, R.id.txtNotificationDate));
        TextView message = first.findViewById(R.id.txtMessage);
        Spanned spanned = (Spanned) message.getText();
        // The asterisks around a word are removed and that word is set bold, here as a single span
        // over "cotton".
        assertEquals("Buy cotton now", spanned.toString());
        StyleSpan[] bold = spanned.getSpans(0, spanned.length(), StyleSpan.class);
        assertEquals(1, bold.length);
        assertEquals(Typeface.BOLD, bold[0].getStyle());
        assertEquals("cotton", spanned.subSequence(spanned.getSpanStart(bold[0]), spanned.getSpanEnd(bold[0])).toString());
        // applyDimension turns 22 sp into pixels with the screen metrics, which is the size a
        // TextView reports for 22 sp.
        float size22 = TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_SP, 22, activity.getResources().getDisplayMetrics());
        assertEquals(size22, message.getTextSize(), 0.01);

        // Only the non-empty link that is not the text NULL makes the link view visible.
        assertEquals(View.VISIBLE, first.findViewById(R.id.txtExtraLink).getVisibility());
        assertEquals("https://example.com/news", text(first, R.id.txtExtraLink));
        for (int i = 1; i < links.length; i++) {
            assertEquals(View.GONE, rowView(activity, i).findViewById(R.id.txtExtraLink).getVisibility());
        }

        // The file row has the oldest date, so it comes last, at position 4.
        View fileRow = rowView(activity, 4);
        assertEquals("Open", text(fileRow, R.id.btnDownload));
        ImageView kind = fileRow.findViewById(R.id.imgNotificationType);
        // getCreatedFromResId tells which drawable resource the icon was made from.
        assertEquals(R.drawable.excel, shadowOf(kind.getDrawable()).getCreatedFromResId());
    }

    @Test
    public void pullToRefreshViewAllAndFavoritesReadTheTable() {
        // n_favorite is 0 here and 1 on the next row; only the second one counts for Favorites.
        insertNote("Plain", "2026-01-01 09:00:00", 0, null, 0);
        insertNote("Kept", "2026-01-02 09:00:00", 0, null, 1);
        MainActivity activity = openApp();
        assertEquals(2, list(activity).getAdapter().getItemCount());

        // Inserted after the list has loaded, so it appears only once a refresh reads the table
        // again.
        insertNote("Pulled", "2026-01-03 09:00:00", 0, null, 0);
        SwipeRefreshLayout swipe = activity.findViewById(R.id.sr_messages);
        long down = SystemClock.uptimeMillis();
        // A drag down from y 10 to 600 in 30 px steps, then a release, which is far enough to
        // start a refresh, as isRefreshing then shows.
        swipe.dispatchTouchEvent(MotionEvent.obtain(down, down, MotionEvent.ACTION_DOWN, 100, 10, 0));
        for (int y = 30; y <= 600; y += 30) {
            swipe.dispatchTouchEvent(MotionEvent.obtain(down, down + y, MotionEvent.ACTION_MOVE, 100, y, 0));
        }
        swipe.dispatchTouchEvent(MotionEvent.obtain(down, down + 700, MotionEvent.ACTION_UP, 100, 600, 0));
        assertTrue(swipe.isRefreshing());
        // Robolectric draws no frames, so the end of the spinner's animation, which tells the
        // listener, is delivered by hand.
        ReflectionHelpers.callInstanceMethod(swipe.getChildAt(1), "onAnimationEnd");
        // The refresh listener has read the table again, so the late row is now listed.
        assertEquals(3, list(activity).getAdapter().getItemCount());

        menu(activity, R.id.mnu_favorite);
        // Favorites lists only the row with n_favorite 1.
        assertEquals(1, list(activity).getAdapter().getItemCount());
        assertEquals("Kept", text(rowView(activity, 0), R.id.txtTitle));

        // View all reads the table again, so a row added while Favorites was showing appears too,
        // making four in all.
        insertNote("Later", "2026-01-04 09:00:00", 0, null, 0);
        menu(activity, R.id.mnu_view_all);
        assertEquals(4, list(activity).getAdapter().getItemCount());
    }

    @Test
    public void starSetsAndClearsFavorite() {
        long id = insertNote("Star me", "2026-01-01 09:00:00", 0, null, 0);
        MainActivity activity = openApp();

        // One tap sets n_favorite to 1 in the table at once, shows a toast and changes the star
        // drawable; a second tap undoes all of this.
        rowView(activity, 0).findViewById(R.id.tgFavorite).performClick();
        assertEquals(1, row(id).getInt(row(id).getColumnIndex("n_favorite")));
        assertEquals("Added To Favorite Messages.", ShadowToast.getTextOfLatestToast());
        // The row view is fetched again after the tap, so the drawable checked is the one bound
        // after the change.
        ImageView star = rowView(activity, 0).findViewById(R.id.tgFavorite);
        assertEquals(R.drawable.ic_star_grey_700_18dp, shadowOf(star.getDrawable()).getCreatedFromResId());

        star.performClick();
        assertEquals(0, row(id).getInt(row(id).getColumnIndex("n_favorite")));
        assertEquals("Removed From Favorite Messages.", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void deleteRemovesRowAndItsFileButNotAFavorite() throws Exception {
        // A real file at n_local_file_uri, so the test can check that deleting the row removes the
        // file too.
        File saved = File.createTempFile("note", ".pdf");
        ContentValues cv = new ContentValues();
        cv.put("n_title", "Old file");
        cv.put("n_date", "2026-01-01 09:00:00");
        cv.put("n_message", "file");
        cv.put("n_type", 2);
        cv.put("n_file", "http://127.0.0.1/files/old.pdf");
        cv.put("n_is_downloaded", 1);
        cv.put("n_local_file_uri", saved.getAbsolutePath());
        long fileId = insert(cv);
        long favoriteId = insertNote("Favorite", "2026-01-02 09:00:00", 0, null, 1);
        MainActivity activity = openApp();

        // Position 0 is the favorite, because it has the later date. Its delete is refused with a
        // toast, and the row stays.
        rowView(activity, 0).findViewById(R.id.imgDeleteNote).performClick();
        assertEquals("Favorite Message cannot be delete.", ShadowToast.getTextOfLatestToast());
        assertEquals(1, row(favoriteId).getCount());

        // The file row asks for confirmation first, and Yes removes both the row and the file at
        // n_local_file_uri.
        rowView(activity, 1).findViewById(R.id.imgDeleteNote).performClick();
        pressYes();
        assertEquals(0, row(fileId).getCount());
        assertFalse(saved.exists());
        assertEquals(1, list(activity).getAdapter().getItemCount());
    }

    @Test
    public void clearAllKeepsOnlyFavorites() {
        insertNote("One", "2026-01-01 09:00:00", 0, null, 0);
        insertNote("Two", "2026-01-02 09:00:00", 0, null, 0);
        insertNote("Favorite", "2026-01-03 09:00:00", 0, null, 1);
        MainActivity activity = openApp();

        // Clear all asks first; after Yes only rows with n_favorite 1 remain.
        menu(activity, R.id.mnu_clear_all);
        pressYes();

        assertEquals("Successfully cleared all messages.", ShadowToast.getTextOfLatestToast());
        assertEquals(1, list(activity).getAdapter().getItemCount());
        assertEquals("Favorite", text(rowView(activity, 0), R.id.txtTitle));
    }

    @Test
    public void downloadSavesFileMarksRowAndOffersItThenOpensAtOnce() throws Exception {
        // The fragment keeps the external storage folder it saw when it was loaded, as a device
        // keeps one folder: point this test's external storage there.
        String saveFolder = ReflectionHelpers.getStaticField(NotificationFragment.class, "FILE_URL");
        // getParentFile drops the app's own folder name and leaves the storage root on which the
        // test's paths below are built.
        ShadowEnvironment.setExternalStorageDirectory(new File(saveFolder).getParentFile().toPath());
        byte[] pdf = "%PDF-1.4 quarterly report".getBytes("UTF-8");
        try (LocalServer server = new LocalServer(pdf)) {
            // The newest row, so it sits at position 0 and is not yet downloaded.
            long id = insertNote("Report", "2026-01-01 09:00:00", 2, server.url("/files/report.pdf"), 0);
            // A second row, already marked downloaded and pointing at a file that exists, so
            // tapping it opens the file straight away.
            File notes = new File(Environment.getExternalStorageDirectory(), "Shivam Advisory/notes.txt");
            notes.getParentFile().mkdirs();
            Files.write(notes.toPath(), pdf);
            ContentValues cv = new ContentValues();
            cv.put("n_title", "Notes");
            cv.put("n_date", "2025-12-01 09:00:00");
            cv.put("n_type", 2);
            cv.put("n_message", "Notes");
            cv.put("n_file", server.url("/files/notes.txt"));
            cv.put("n_is_downloaded", 1);
            cv.put("n_local_file_uri", notes.getPath());
            insert(cv);
            // The oldest row, served by /cut, which sends half the bytes and then drops the
            // connection.
            long cutId = insertNote("Cut", "2025-11-01 09:00:00", 2, server.url("/cut/cut.pdf"), 0);
            final MainActivity activity = openApp();
            final ShadowActivity shadow = shadowOf(activity);
            // Drains any start left over from launch, so the next read is the one the download
            // makes.
            shadow.getNextStartedActivity();

            rowView(activity, 0).findViewById(R.id.btnDownload).performClick();
            final Intent[] started = new Intent[1];
            // The download runs in the background and the chooser starts when it ends, so the test
            // waits for that start.
            LocalServer.waitFor(() -> (started[0] = shadow.getNextStartedActivity()) != null);

            File local = new File(Environment.getExternalStorageDirectory(), "Shivam Advisory/report.pdf");
            // The file is saved in the app's folder on external storage under the file name from
            // the URL, with the served bytes intact.
            assertTrue(local.exists());
            assertEquals(new String(pdf, "UTF-8"), new String(Files.readAllBytes(local.toPath()), "UTF-8"));
            Cursor mCursor = row(id);
            assertEquals(1, mCursor.getInt(mCursor.getColumnIndex("n_is_downloaded")));
            // The row now records that the file is downloaded and where it is, which is what the
            // second tap below relies on.
            assertEquals(local.getPath(), mCursor.getString(mCursor.getColumnIndex("n_local_file_uri")));

            assertEquals(Intent.ACTION_CHOOSER, started[0].getAction());
            Intent view = started[0].getParcelableExtra(Intent.EXTRA_INTENT);
            assertEquals(Intent.ACTION_VIEW, view.getAction());
            // The type on the view intent follows the file's extension: .pdf gives
            // application/pdf, while .txt, not a listed kind, gives an empty type.
            assertEquals("application/pdf", view.getType());
            // The file is handed over as a content URI under the app's provider authority, not as
            // a file path.
            assertEquals("content", view.getData().getScheme());
            assertEquals("com.solsavan.shivamadvisory.provider", view.getData().getAuthority());

            // Downloaded now: the button opens the saved file at once, with no download dialog.
            assertTrue(local.delete());
            // The saved file was deleted first, and after the tap it is still missing, which shows
            // that nothing was fetched again.
            rowView(activity, 0).findViewById(R.id.btnDownload).performClick();
            Intent again = shadow.getNextStartedActivity();
            assertNotNull(again);
            assertEquals("application/pdf", ((Intent) again.getParcelableExtra(Intent.EXTRA_INTENT)).getType());
            assertFalse(local.exists());

            // A file of no listed kind, bound after the pdf row, opens with no type of its own.
            rowView(activity, 1).findViewById(R.id.btnDownload).performClick();
            assertEquals("", ((Intent) shadow.getNextStartedActivity().getParcelableExtra(Intent.EXTRA_INTENT)).getType());

            // A download cut off partway leaves no file that a later tap would take as whole.
            rowView(activity, 2).findViewById(R.id.btnDownload).performClick();
            // The progress dialog is shown on the tap and closes when the download ends, whether
            // it succeeded or not.
            final Dialog progress = ShadowDialog.getLatestDialog();
            LocalServer.waitFor(() -> !progress.isShowing());
            assertFalse(new File(Environment.getExternalStorageDirectory(), "Shivam Advisory/cut.pdf").exists());
            // The row stays marked as not downloaded, so a later tap would download it again.
            assertEquals(0, row(cutId).getInt(row(cutId).getColumnIndex("n_is_downloaded")));
        }
    }

    @Test
    public void imageRowOpensZoomWhichShowsTheImage() throws Exception {
        // Robolectric ends background loopers after each test, Picasso's dispatcher among them:
        // this test starts with a new Picasso, as a new app process does.
        ReflectionHelpers.setStaticField(Picasso.class, "singleton", null);
        // A PNG from the app's drawables, read by a path relative to the module folder the tests
        // run in.
        byte[] png = Files.readAllBytes(new File("src/main/res/drawable/pdf.png").toPath());
        try (LocalServer server = new LocalServer(png)) {
            String url = server.url("/files/chart.png");
            ContentValues cv = new ContentValues();
            cv.put("n_title", "Chart");
            cv.put("n_message", "See chart");
            // Type 1 rows show the n_image URL in imgNotification.
            cv.put("n_type", 1);
            cv.put("n_image", url);
            insert(cv);
            MainActivity activity = openApp();

            final ImageView image = rowView(activity, 0).findViewById(R.id.imgNotification);
            assertEquals(View.VISIBLE, image.getVisibility());
            // Picasso loads in the background and sets the drawable through the main looper, which
            // waitFor pumps.
            LocalServer.waitFor(() -> image.getDrawable() != null);
            image.performClick();
            // Tapping the image starts ImageZoomActivity with the URL in the image_url extra.
            Intent zoom = shadowOf(activity).getNextStartedActivity();
            assertEquals(ImageZoomActivity.class.getName(), zoom.getComponent().getClassName());
            assertEquals(url, zoom.getStringExtra("image_url"));

            // Built from the very intent that the tap produced, as the system would start it.
            final ImageZoomActivity zoomActivity = Robolectric.buildActivity(ImageZoomActivity.class, zoom).setup().get();
            LocalServer.waitFor(() -> ((ImageView) zoomActivity.findViewById(R.id.imgZoom)).getDrawable() != null);
        }
    }

    @Test
    public void linkTapOpensTheLink() {
        ContentValues cv = new ContentValues();
        cv.put("n_title", "Linked");
        cv.put("n_message", "Read more");
        cv.put("n_f1_extra", "https://example.com/rates");
        insert(cv);
        MainActivity activity = openApp();

        // Tapping the link starts ACTION_VIEW with the link as its data.
        rowView(activity, 0).findViewById(R.id.txtExtraLink).performClick();
        Intent view = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, view.getAction());
        assertEquals("https://example.com/rates", view.getDataString());
    }

    @Test
    public void refreshBroadcastAndResumeFlagReloadTheList() {
        insertNote("First", "2026-01-01 09:00:00", 0, null, 0);
        MainActivity activity = openApp();

        insertNote("Pushed", "2026-01-02 09:00:00", 0, null, 0);
        // Without the refresh extra the broadcast reloads nothing, so the list still has one row.
        LocalBroadcastManager.getInstance(activity).sendBroadcast(new Intent("refresh_note_list"));
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(1, list(activity).getAdapter().getItemCount());
        // With refresh set to true, the table is read again.
        LocalBroadcastManager.getInstance(activity).sendBroadcast(new Intent("refresh_note_list").putExtra("refresh", true));
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(2, list(activity).getAdapter().getItemCount());

        mController.pause();
        insertNote("While away", "2026-01-03 09:00:00", 0, null, 0);
        // Setting the flag while the activity is paused makes onResume reload the list and then
        // clear the flag.
        NotificationPrefrences.save(activity, true);
        mController.resume();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(3, list(activity).getAdapter().getItemCount());
        assertFalse(NotificationPrefrences.isNeedRefresh(activity));
    }

    @Test
    public void registrationBroadcastSubscribesToGlobal() {
        MainActivity activity = openApp();
        // On registrationComplete the fragment subscribes to the topic global, and that
        // subscription shows up as a FirebaseMessaging log line ending in "topic global".
        LocalBroadcastManager.getInstance(activity).sendBroadcast(new Intent("registrationComplete").putExtra("token", "abc"));
        shadowOf(Looper.getMainLooper()).idle();
        boolean subscribed = false;
        for (ShadowLog.LogItem item : ShadowLog.getLogsForTag("FirebaseMessaging")) {
            subscribed |= item.msg.endsWith("topic global");
        }
        assertTrue(subscribed);
    }

    @Test
    public void storagePermissionAskedAndRefusalExplained() {
        int[] refused = {PackageManager.PERMISSION_DENIED, PackageManager.PERMISSION_DENIED};
        MainActivity activity = openApp();
        // Opening the app asks for read and write storage permission in a single request.
        ShadowActivity.PermissionsRequest request = shadowOf(activity).getLastRequestedPermission();
        assertEquals(Manifest.permission.READ_EXTERNAL_STORAGE, request.requestedPermissions[0]);
        assertEquals(Manifest.permission.WRITE_EXTERNAL_STORAGE, request.requestedPermissions[1]);

        // Refused for good: the toast.
        activity.onRequestPermissionsResult(request.requestCode, request.requestedPermissions, refused);
        assertEquals("Got to FragmentSettings and grant permissions", ShadowToast.getTextOfLatestToast());

        // Refused once, asked again on the next start: the rationale snackbar.
        MainActivity second = openApp();
        request = shadowOf(second).getLastRequestedPermission();
        // The rationale flags are set after the request and before the result, so the result
        // handler sees them.
        shadowOf(second.getPackageManager()).setShouldShowRequestPermissionRationale(Manifest.permission.READ_EXTERNAL_STORAGE, true);
        shadowOf(second.getPackageManager()).setShouldShowRequestPermissionRationale(Manifest.permission.WRITE_EXTERNAL_STORAGE, true);
        second.onRequestPermissionsResult(request.requestCode, request.requestedPermissions, refused);
        shadowOf(Looper.getMainLooper()).idle();
        // The snackbar sits inside the content view, so its text is found by walking the views
        // below it.
        assertNotNull(findText(second.findViewById(android.R.id.content), second.getString(R.string.permission_text)));
    }

    /**
     * A depth-first search for the first TextView whose text equals wanted; it returns null when
     * there is none.
     */
    private View findText(View view, String wanted) {
        if (view instanceof TextView && wanted.equals(((TextView) view).getText().toString())) {
            return view;
        }
        if (view instanceof android.view.ViewGroup) {
            android.view.ViewGroup group = (android.view.ViewGroup) view;
            for (int i = 0; i < group.getChildCount(); i++) {
                View found = findText(group.getChildAt(i), wanted);
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }
}
