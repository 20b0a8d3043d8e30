package com.solsavan.shivamadvisory;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.database.sqlite.SQLiteDatabase;
import android.os.Looper;
import android.support.v7.widget.RecyclerView;
import android.view.Menu;
import android.widget.TextView;

import com.solsavan.shivamadvisory.database.DatabaseHelper;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

/**
 * The notification screen as the launcher opens it.
 */
@RunWith(RobolectricTestRunner.class)
public class NotificationScreenTest {

    private long insertNote(String title, String date, int type, String file, int favorite) {
        SQLiteDatabase mDatabase = new DatabaseHelper(RuntimeEnvironment.getApplication()).getWritableDatabase();
        ContentValues cv = new ContentValues();
        cv.put("n_title", title);
        cv.put("n_date", date);
        cv.put("n_message", "Message of " + title);
        cv.put("n_type", type);
        cv.put("n_file", file);
        cv.put("n_favorite", favorite);
        long id = mDatabase.insert("tbl_notifications", null, cv);
        mDatabase.close();
        return id;
    }

    /**
     * Starts the launcher activity that the manifest names, as the home screen does.
     */
    private MainActivity openApp() {
        Context app = RuntimeEnvironment.getApplication();
        Intent launch = app.getPackageManager().getLaunchIntentForPackage(app.getPackageName());
        assertEquals(MainActivity.class.getName(), launch.getComponent().getClassName());
        ActivityController<MainActivity> controller = Robolectric.buildActivity(MainActivity.class, launch).setup();
        shadowOf(Looper.getMainLooper()).idle();
        return controller.get();
    }

    private RecyclerView list(MainActivity activity) {
        RecyclerView rv = activity.findViewById(R.id.rvNotifications);
        rv.measure(0, 0);
        rv.layout(0, 0, 1080, 5000);
        return rv;
    }

    private String titleAt(RecyclerView rv, int position) {
        return ((TextView) rv.findViewHolderForAdapterPosition(position).itemView.findViewById(R.id.txtTitle)).getText().toString();
    }

    @Test
    public void appOpensWithListNewestFirstAndMenu() {
        insertNote("Older", "2026-01-01 09:00:00", 0, null, 0);
        insertNote("Newer", "2026-02-01 09:00:00", 0, null, 0);

        MainActivity activity = openApp();
        RecyclerView rv = list(activity);

        assertEquals(2, rv.getAdapter().getItemCount());
        assertEquals("Newer", titleAt(rv, 0));
        assertEquals("Older", titleAt(rv, 1));

        Menu menu = shadowOf(activity).getOptionsMenu();
        assertEquals("Favorites", menu.findItem(R.id.mnu_favorite).getTitle().toString());
        assertEquals("View all", menu.findItem(R.id.mnu_view_all).getTitle().toString());
        assertEquals("Clear all", menu.findItem(R.id.mnu_clear_all).getTitle().toString());
    }
}
