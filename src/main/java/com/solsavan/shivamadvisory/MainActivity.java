/*
 * Hosts the notification fragment directly in the window's content view, with no layout of its
 * own. The fragment supplies the list, the menu and the refresh handling that the screen tests
 * drive.
 */
package com.solsavan.shivamadvisory;

import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;

import com.solsavan.shivamadvisory.fragments.NotificationFragment;

/**
 * Launcher screen: shows the notification list below the action bar.
 */
public class MainActivity extends AppCompatActivity {

    //region Activity Life Cycle
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // A restored activity gets its fragment back from the fragment manager.
        if (savedInstanceState == null) {
            // Replacing android.R.id.content puts the fragment at the activity's root, which is
            // why no setContentView call is needed.
            getSupportFragmentManager().beginTransaction()
                    .replace(android.R.id.content, new NotificationFragment())
                    .commit();
        }
    }
    //endregion
}
