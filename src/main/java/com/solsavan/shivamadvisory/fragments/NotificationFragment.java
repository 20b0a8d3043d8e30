/*
 * Shows the notifications stored in the local SQLite table tbl_notifications in a RecyclerView,
 * either every row or only the favourites, and refreshes the list on swipe, from the menu or on a
 * local broadcast. Each list rebuild creates a new NotificationAdapter and wires its favourite,
 * delete and download callbacks, and these write back to the same table through the shared
 * mDatabaseHelper/mDatabase pair, which is opened in onViewCreated and closed in onDestroyView. A
 * download tap opens the already saved copy when the row records one. Otherwise the inner
 * AsyncTask saves the file under a folder on external storage, stores its path in the row and then
 * hands it to an ACTION_VIEW chooser. Storage permissions are requested when the view is created,
 * and the broadcast receiver is registered only between onResume and onPause.
 */
package com.solsavan.shivamadvisory.fragments;

import android.Manifest;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.ActivityNotFoundException;
import android.content.BroadcastReceiver;
import android.content.ContentValues;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.PackageManager;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.design.widget.Snackbar;
import android.support.v4.app.ActivityCompat;
import android.support.v4.app.Fragment;
import android.support.v4.content.FileProvider;
import android.support.v4.content.LocalBroadcastManager;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.TextView;
import android.widget.Toast;

import com.google.firebase.messaging.FirebaseMessaging;
import com.solsavan.shivamadvisory.R;
import com.solsavan.shivamadvisory.adapters.NotificationAdapter;
import com.solsavan.shivamadvisory.database.DatabaseHelper;
import com.solsavan.shivamadvisory.interfaces.OnDeleteClickListener;
import com.solsavan.shivamadvisory.interfaces.OnDownloadClickListener;
import com.solsavan.shivamadvisory.interfaces.OnFileDownloadCompleteListener;
import com.solsavan.shivamadvisory.interfaces.OnToggleChanges;
import com.solsavan.shivamadvisory.messages.Messages;
import com.solsavan.shivamadvisory.models.NotificationModel;
import com.solsavan.shivamadvisory.sharedprefs.FontSizeSharedPreferences;
import com.solsavan.shivamadvisory.sharedprefs.NotificationPrefrences;
import com.solsavan.shivamadvisory.utils.Consts;

import java.io.BufferedInputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.URL;
import java.net.URLConnection;
import java.util.ArrayList;
import java.util.List;

/**
 * Acts as the SwipeRefreshLayout listener itself, so a pull-to-refresh calls onRefresh and
 * rebuilds the full list.
 */
public class NotificationFragment extends Fragment implements SwipeRefreshLayout.OnRefreshListener {

    //region Variables
    RecyclerView rvNotifications;
    TextView txtDNotification;
    /**
     * Replaced by each refreshList or favoriteList call. The adapter listeners read this field
     * when they fire, so they work on whichever adapter is current at that moment.
     */
    NotificationAdapter mAdapter;
    /**
     * Reassigned from mDatabaseHelper by most methods before use. getFavoriteList and
     * getNotificationsList read it as it stands, so they rely on onViewCreated having set it
     * first.
     */
    SQLiteDatabase mDatabase;
    /**
     * One helper for the fragment's view, so the lists, toggles, deletes and downloads share one
     * connection. It is closed in onDestroyView.
     */
    DatabaseHelper mDatabaseHelper;
    SwipeRefreshLayout sr_messages;
    /**
     * Folder for downloaded attachments at the root of external storage, computed once when the
     * class loads. The trailing slash lets a file name be appended directly, e.g. FILE_URL +
     * "report.pdf".
     */
    private static final String FILE_URL = Environment.getExternalStorageDirectory().getAbsolutePath() + "/Shivam Advisory/";
    /**
     * Held at fragment level so the download task's callbacks can show, update and dismiss it.
     * Each new task replaces the previous dialog.
     */
    private ProgressDialog pDialog;
    public static final int progress_bar_type = 0;
    /**
     * Request code passed to both permission requests and matched in onRequestPermissionsResult.
     */
    private static final int REQUEST_FOR_STORAGE_PERMISSION = 223;

    //endregion

    //region Receivers
    BroadcastReceiver mReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            // The IntentFilter built in onResume lets only these two actions through. A refresh
            // broadcast rebuilds the list only when its "refresh" extra is true, and a missing
            // extra counts as false.
            if (intent.getAction().equals("refresh_note_list")) {
                boolean refresh = intent.getBooleanExtra("refresh", false);
                if (refresh)
                    refreshList();
            } else if (intent.getAction().equals("registrationComplete")) {
                // The token is only logged. Completing registration subscribes this device to the
                // Firebase Cloud Messaging topic "global".
                String NotificationToken = intent.getStringExtra("token");
                Messages.debugOnLog("FCMToken", NotificationToken);
                FirebaseMessaging.getInstance().subscribeToTopic("global");
            }
        }
    };

    //endregion

    //region Fragment Life Cycle
    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Without this flag the fragment's onCreateOptionsMenu and onOptionsItemSelected would not
        // be called.
        setHasOptionsMenu(true);
        return inflater.inflate(R.layout.fragment_notifcation, container, false);
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        rvNotifications = view.findViewById(R.id.rvNotifications);
        txtDNotification = view.findViewById(R.id.txtDNotification);
        sr_messages = view.findViewById(R.id.sr_messages);

        // Opens the shared database and fills the list right away. An exception here is only
        // printed, which leaves mDatabaseHelper or mDatabase null for the later calls that use
        // them.
        try {
            mDatabaseHelper = new DatabaseHelper(getContext());
            mDatabase = mDatabaseHelper.getWritableDatabase();
            refreshList();
        } catch (Exception e) {
            e.printStackTrace();
        }

        // Runs after the current setup returns, so the refresh spinner is shown and then cleared
        // again by refreshList once the new adapter is attached.
        sr_messages.post(new Runnable() {
            @Override
            public void run() {
                sr_messages.setRefreshing(true);
                refreshList();
            }
        });

        sr_messages.setOnRefreshListener(this);

        permissionCheck();
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // Closes the helper opened in onViewCreated. A new one is created the next time the view
        // is created.
        mDatabaseHelper.close();
    }

    //endregion

    //region Menu
    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        super.onCreateOptionsMenu(menu, inflater);
        inflater.inflate(R.menu.menu_main, menu);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int id = item.getItemId();

        // Favourites shows only rows with n_favorite = 1, view-all rebuilds the full list, and
        // clear-all asks for confirmation before deleting.
        switch (id) {
            case R.id.mnu_favorite:
                favoriteList();
                break;
            case R.id.mnu_view_all:
                refreshList();
                break;
            case R.id.mnu_clear_all:
                showConfirmationDialog();
                break;
            default:
                break;
        }
        // The fragment acts on the item but still returns the superclass result rather than
        // reporting the item as handled.
        return super.onOptionsItemSelected(item);
    }
    //endregion

    //region Confirmation
    private void showConfirmationDialog() {

        // The buttons get null listeners here and real ones in onShow. A click listener set
        // directly on a dialog button replaces the automatic dismiss, so each handler calls
        // dismiss itself.
        AlertDialog.Builder mBuilder = new AlertDialog.Builder(getContext());
        mBuilder.setTitle("Confirmation");
        mBuilder.setMessage("Are you sure want to clear all messages?\n\n"
                + "Note : Favorite Messages will not be deleted.");
        mBuilder.setPositiveButton("Yes", null);
        mBuilder.setNegativeButton("No", null);
        AlertDialog mDialog = mBuilder.create();
        mDialog.setOnShowListener(new DialogInterface.OnShowListener() {
            @Override
            public void onShow(final DialogInterface dialog) {

                Button btnYes = ((AlertDialog) dialog).getButton(AlertDialog.BUTTON_POSITIVE);
                btnYes.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {

                        // The toast appears only when at least one non-favourite row was deleted.
                        // Clearing a list that holds only favourites shows nothing.
                        boolean success = clearAll();
                        if (success)
                            Messages.debugOnToast(getContext(), "Successfully cleared all messages.");

                        dialog.dismiss();
                    }
                });

                Button btnNo = ((AlertDialog) dialog).getButton(AlertDialog.BUTTON_NEGATIVE);
                btnNo.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        dialog.dismiss();
                    }
                });

            }
        });
        mDialog.show();
    }
    //endregion

    //region Favorite List
    private void favoriteList() {
        // Builds the favourites-only list with the same download, favourite and delete wiring as
        // refreshList. This version does not delete local files or apply the saved font size.
        rvNotifications.setLayoutManager(new LinearLayoutManager(getContext()));
        rvNotifications.setHasFixedSize(true);
        mAdapter = new NotificationAdapter(getContext(), getFavoriteNotifications());
        rvNotifications.setAdapter(mAdapter);
        mAdapter.setOnDownloadClickListener(new OnDownloadClickListener() {
            @Override
            public void onDownloadClickListener(View view, int ID, final String DownloadURL, final int FileType, final int position) {

                // checkIfDownloaded returns "" when the row is missing or not marked as
                // downloaded. A non-empty value is the saved path, so the file opens without
                // downloading again.
                String isDownloaded = checkIfDownloaded(ID);
                if (isDownloaded != null && !isDownloaded.equalsIgnoreCase("")) {
                    try {
                        File file = new File(isDownloaded);
                        openFile(file, FileType);
                    } catch (Exception e) {
                        e.printStackTrace();
                        Messages.showErrorMessage(getContext(), "Error!", "PDF Reader application is not installed in your device");
                    }
                } else {

                    // A new task per tap, because an AsyncTask instance can be executed only once.
                    // Its listener opens the file once the download reports status 1.
                    final downloadFile myDownload = new downloadFile();
                    myDownload.setOnDownloadListener(new OnFileDownloadCompleteListener() {
                        @Override
                        public void OnDownloadCompleteListener(int status, String Url, File file, int position) {
                            Messages.debugOnLog("LocalFileUrl", Url);
                            if (status == 1) {
                                try {
                                    openFile(file, FileType);
                                } catch (Exception e) {
                                    e.printStackTrace();
                                    Messages.showErrorMessage(getContext(), "Error!", "PDF Reader application is not installed in your device");
                                }

                            }
                        }
                    });

                    // The task reads the URL from params[0] and parses the row id back from
                    // params[1], e.g. id 42 becomes "42" and then 42 again.
                    myDownload.execute(DownloadURL, ID + "");
                }

            }
        });

        mAdapter.setOnFavoriteClickListener(new OnToggleChanges() {
            @Override
            public void onToggleChanges(int position, int id, boolean isChanged) {
                Messages.debugOnLog("Favorite", "Id : " + id + " isChanged : " + isChanged);
                ContentValues cv = new ContentValues();
                // SQLite has no boolean type, so the flag is stored as 1 for favourite and 0
                // otherwise.
                cv.put("n_favorite", isChanged ? 1 : 0);
                // The shared helper hands back the same open database, which the list queries use
                // afterwards.
                mDatabase = mDatabaseHelper.getWritableDatabase();
                int success = mDatabase.update("tbl_notifications", cv, "_id=?", new String[]{id + ""});
                // Unfavouriting here only updates the row and notifies the adapter. The item stays
                // visible in the favourites list until the list is rebuilt.
                if (success > 0)
                    if (isChanged) {
                        Messages.debugOnToast(getContext(), "Added To Favorite Messages.");
                        mAdapter.notifyDataSetChanged();
                    } else {
                        Messages.debugOnToast(getContext(), "Removed From Favorite Messages.");
                        mAdapter.notifyDataSetChanged();
                    }

            }
        });

        mAdapter.setOnDeleteClickListener(new OnDeleteClickListener() {
            @Override
            public void OnDeleteClickListener(View view, final int position, final int ID) {

                // Same manual-dismiss pattern as showConfirmationDialog.
                AlertDialog.Builder mBuilder = new AlertDialog.Builder(getContext());
                mBuilder.setMessage("Are you sure want to delete?");
                mBuilder.setTitle("Confirmation");
                mBuilder.setPositiveButton("Yes", null);
                mBuilder.setNegativeButton("No", null);
                AlertDialog mDialog = mBuilder.create();
                mDialog.setOnShowListener(new DialogInterface.OnShowListener() {
                    @Override
                    public void onShow(final DialogInterface dialog) {
                        Button btnYes = ((AlertDialog) dialog).getButton(AlertDialog.BUTTON_POSITIVE);
                        Button btnNo = ((AlertDialog) dialog).getButton(AlertDialog.BUTTON_NEGATIVE);

                        btnYes.setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                mDatabase = mDatabaseHelper.getWritableDatabase();
                                // The n_favorite = 0 condition makes the delete match nothing for
                                // a favourite row. In this list a row is removed only after it has
                                // been unfavourited, and otherwise success is 0 and the adapter is
                                // left unchanged.
                                int success = mDatabase.delete("tbl_notifications", "_id=? AND n_favorite=?", new String[]{ID + "", "0"});
                                if (success > 0) {
                                    // The row is removed at the position captured when the delete
                                    // was tapped. The range notification afterwards rebinds every
                                    // remaining row.
                                    mAdapter.removeFromPosition(position);
                                    Messages.debugOnToast(getContext(), "Messages deleted successfully.");
                                    mAdapter.notifyDataSetChanged();
                                    mAdapter.notifyItemRangeChanged(0, mAdapter.getItemCount());
                                }
                                dialog.dismiss();
                            }
                        });

                        btnNo.setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                dialog.dismiss();
                            }
                        });

                    }
                });
                mDialog.show();
            }
        });
    }

    //endregion

    //region Refresh List
    private void refreshList() {
        // Rebuilds the full list from the database, newest n_date first, and replaces the adapter
        // and all of its listeners.
        rvNotifications.setLayoutManager(new LinearLayoutManager(getContext()));
        rvNotifications.setHasFixedSize(true);
        mAdapter = new NotificationAdapter(getContext(), getNotifications());
        rvNotifications.setAdapter(mAdapter);
        // File rows are never kept in the recycled pool, so each one is inflated fresh instead of
        // being reused.
        rvNotifications.getRecycledViewPool().setMaxRecycledViews(NotificationAdapter.TYPE_FILE, 0);
        // Stops the spinner whether the rebuild came from a swipe, the posted runnable in
        // onViewCreated or a broadcast.
        if (sr_messages.isRefreshing()) {
            sr_messages.setRefreshing(false);
        }
        // Applies the stored font size to the new adapter. onResume repeats this so a change made
        // elsewhere takes effect on return.
        if (mAdapter!=null) {
            mAdapter.setFontSize(FontSizeSharedPreferences.getFontSize(getContext()));
        }
        mAdapter.setOnDownloadClickListener(new OnDownloadClickListener() {
            @Override
            public void onDownloadClickListener(View view, int ID, final String DownloadURL, final int FileType, final int position) {

                // Same open-or-download choice as in favoriteList.
                String isDownloaded = checkIfDownloaded(ID);
                if (isDownloaded != null && !isDownloaded.equalsIgnoreCase("")) {
                    try {
                        File file = new File(isDownloaded);
                        openFile(file, FileType);
                    } catch (Exception e) {
                        e.printStackTrace();
                        Messages.showErrorMessage(getContext(), "Error!", "PDF Reader application is not installed in your device");
                    }
                } else {
                    final downloadFile myDownload = new downloadFile();
                    myDownload.setOnDownloadListener(new OnFileDownloadCompleteListener() {
                        @Override
                        public void OnDownloadCompleteListener(int status, String Url, File file, int position) {
                            Messages.debugOnLog("LocalFileUrl", Url);
                            if (status == 1) {
                                try {
                                    openFile(file, FileType);
                                } catch (Exception e) {
                                    e.printStackTrace();
                                    Messages.showErrorMessage(getContext(), "Error!", "PDF Reader application is not installed in your device");
                                }

                            }
                        }
                    });
                    myDownload.execute(DownloadURL, ID + "");
                }


            }
        });

        mAdapter.setOnFavoriteClickListener(new OnToggleChanges() {
            @Override
            public void onToggleChanges(int position, int id, boolean isChanged) {
                Messages.debugOnLog("Favorite", "Id : " + id + " isChanged : " + isChanged);
                ContentValues cv = new ContentValues();
                cv.put("n_favorite", isChanged ? 1 : 0);
                mDatabase = mDatabaseHelper.getWritableDatabase();
                int success = mDatabase.update("tbl_notifications", cv, "_id=?", new String[]{id + ""});
                if (success > 0)
                    if (isChanged) {
                        Messages.debugOnToast(getContext(), "Added To Favorite Messages.");
                        mAdapter.notifyDataSetChanged();
                    } else {
                        Messages.debugOnToast(getContext(), "Removed From Favorite Messages.");
                        mAdapter.notifyDataSetChanged();
                    }

            }
        });

        mAdapter.setOnDeleteClickListener(new OnDeleteClickListener() {
            @Override
            public void OnDeleteClickListener(View view, final int position, final int ID) {

                AlertDialog.Builder mBuilder = new AlertDialog.Builder(getContext());
                mBuilder.setMessage("Are you sure want to delete?\n "
                        + "On Delete your local file will be deleted if message contains any document attached.");
                mBuilder.setTitle("Confirmation");
                mBuilder.setPositiveButton("Yes", null);
                mBuilder.setNegativeButton("No", null);
                AlertDialog mDialog = mBuilder.create();
                mDialog.setOnShowListener(new DialogInterface.OnShowListener() {
                    @Override
                    public void onShow(final DialogInterface dialog) {
                        Button btnYes = ((AlertDialog) dialog).getButton(AlertDialog.BUTTON_POSITIVE);
                        Button btnNo = ((AlertDialog) dialog).getButton(AlertDialog.BUTTON_NEGATIVE);

                        btnYes.setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                // The file is deleted before the row because deleteLocalFile reads
                                // the stored path from that row. After the row delete the path
                                // could no longer be found.
                                deleteLocalFile(ID);
                                mDatabase = mDatabaseHelper.getWritableDatabase();
                                // As in favoriteList, only a non-favourite row is deleted.
                                // deleteLocalFile above runs for any row.
                                int success = mDatabase.delete("tbl_notifications", "_id=? AND n_favorite=?", new String[]{ID + "", "0"});
                                if (success > 0) {
                                    mAdapter.removeFromPosition(position);
                                    Messages.debugOnToast(getContext(), "Messages deleted successfully.");
                                    mAdapter.notifyDataSetChanged();
                                    mAdapter.notifyItemRangeChanged(0, mAdapter.getItemCount());
                                }
                                dialog.dismiss();
                            }
                        });

                        btnNo.setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                dialog.dismiss();
                            }
                        });

                    }
                });
                mDialog.show();
            }
        });

        // Saves false through NotificationPrefrences after each full rebuild. onResume rebuilds
        // only when NotificationPrefrences.isNeedRefresh reports true.
        NotificationPrefrences.save(getContext(), false);
    }
    //endregion

    //region Delete Local File
    private boolean deleteLocalFile(int ID) {
        // Looks up the row's download flag and stored path, and deletes the file when the row says
        // it was downloaded and the file exists.
        mDatabase = mDatabaseHelper.getWritableDatabase();
        Cursor mCurosr = mDatabase.query("tbl_notifications",
                new String[]{"n_is_downloaded", "n_local_file_uri"},
                "_id=?", new String[]{ID + ""}, null, null, null);
        mCurosr.moveToFirst();
        boolean hasRecords = false;
        // moveToFirst returns false on an empty cursor, so the count check keeps the column reads
        // away from a missing row.
        if (mCurosr.getCount() > 0) {
            hasRecords = true;
            if (mCurosr.getInt(mCurosr.getColumnIndex("n_is_downloaded")) == 1) {
                String localFileUrl = mCurosr.getString(mCurosr.getColumnIndex("n_local_file_uri"));
                File file = new File(localFileUrl);
                if (file.exists()) {
                    boolean deleted = file.delete();
                    if (deleted) {
                        Messages.debugOnLog("FileDelete", "Local File has been deleted");
                        mCurosr.close();
                        return true;
                    } else
                        Messages.debugOnLog("FileDelete", "Local File not deleted");

                }
            }
        }

        mCurosr.close();
        // Returns true after a successful file delete. Otherwise it returns whether the row
        // exists: e.g. a row that was never downloaded gives true, and an unknown id gives false.
        return hasRecords;
    }

    //endregion

    //region Open Document
    private void openFile(File localFile, int FileType) {
        // Builds a view intent for the local file, typed by the adapter's file type: Excel, Word
        // or PDF. Any other type leaves the MIME type as "".
        Intent newIntent = new Intent(Intent.ACTION_VIEW);
        String mimeType = "";

        if (FileType == OnDownloadClickListener.FILE_TYPE_EXCEL) {
            mimeType = "application/vnd.ms-excel";

        } else if (FileType == OnDownloadClickListener.FILE_TYPE_DOCS) {
            mimeType = "application/msword";
        } else if (FileType == OnDownloadClickListener.FILE_TYPE_PDF) {
            mimeType = "application/pdf";
        }

        // When Consts.versionCheck() is true, the file is shared as a content URI from the
        // FileProvider registered under the package name plus ".provider", and the grant flags let
        // the chosen app open it. Otherwise a plain file URI is passed.
        if (Consts.versionCheck()) {
            Uri fileURI = FileProvider.getUriForFile(getActivity(), getContext().getPackageName() + ".provider", localFile);

            newIntent.setDataAndType(fileURI, mimeType);
            newIntent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
            newIntent.addFlags(Intent.FLAG_GRANT_WRITE_URI_PERMISSION);


        } else {

            newIntent.setDataAndType(Uri.fromFile(localFile), mimeType);

        }
        // FLAG_ACTIVITY_CLEAR_TOP is added for both URI kinds.
        newIntent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        try {
            // The chooser lets the user pick a viewer each time. If no activity can be started, a
            // toast is shown instead of crashing.
            Intent chooser = Intent.createChooser(newIntent, "Open File");
            startActivity(chooser);
        } catch (ActivityNotFoundException e) {
            Toast.makeText(getActivity(), "No handler for this type of file.", Toast.LENGTH_LONG).show();
        }
    }
    //endregion

    //region Check If Downloaded
    private String checkIfDownloaded(int ID) {
        // Returns the stored local path when the row's n_is_downloaded is 1, and "" otherwise.
        // Callers treat null and "" alike as not downloaded.
        mDatabase = mDatabaseHelper.getReadableDatabase();
        Cursor mCursor = mDatabase.query("tbl_notifications",
                new String[]{"n_is_downloaded", "n_local_file_uri"},
                "_id=?", new String[]{ID + ""}, null, null, "n_date DESC ");

        String localFile = "";
        // With an _id match at most one row is expected, so only the first row is read and the
        // sort order has no effect.
        if (mCursor.getCount() > 0) {
            mCursor.moveToFirst();
            int isDownloaded = mCursor.getInt(mCursor.getColumnIndex("n_is_downloaded"));
            if (isDownloaded == 1) {
                localFile = mCursor.getString(mCursor.getColumnIndex("n_local_file_uri"));
            }
        }
        mCursor.close();
        return localFile;
    }
    //endregion

    //region Resume Cycle
    @Override
    public void onResume() {
        super.onResume();
        // Registered here and unregistered in onPause, so list refresh and registration
        // broadcasts arrive only while the fragment is resumed.
        IntentFilter mFilter = new IntentFilter("refresh_note_list");
        mFilter.addAction("registrationComplete");
        LocalBroadcastManager.getInstance(getContext()).registerReceiver(
                mReceiver, mFilter
        );
        // Rebuilds the list only when the saved flag asks for it, so returning to the fragment
        // keeps the current view, which may be the favourites list.
        if (NotificationPrefrences.isNeedRefresh(getContext())) {
            refreshList();
        }


        // Reapplies the stored font size to whichever adapter is current.
        if (mAdapter!=null) {
            mAdapter.setFontSize(FontSizeSharedPreferences.getFontSize(getContext()));
        }


    }
    //endregion

    //region Pause Cycle
    @Override
    public void onPause() {
        super.onPause();
        // Matches the registration in onResume. Broadcasts sent while the fragment is paused are
        // not received.
        LocalBroadcastManager.getInstance(getContext()).unregisterReceiver(mReceiver);
    }
    //endregion

    //region Notification List
    private List<NotificationModel> getNotifications() {
        // Turns every row of the full query into a NotificationModel, keeping the newest-first
        // order. An empty table gives an empty list.
        List<NotificationModel> mNotificationList = new ArrayList<>();
        Cursor mCursor = getNotificationsList();
        // moveToFirst positions the cursor for the do-while loop, and the count check skips the
        // loop when there are no rows.
        mCursor.moveToFirst();
        if (mCursor.getCount() > 0) {
            do {
                NotificationModel mNotification = new NotificationModel();
                // Columns are looked up by name, so this mapping depends on the table having every
                // column read below.
                mNotification.setId(mCursor.getInt(mCursor.getColumnIndex("_id")));
                mNotification.setNoteDate(mCursor.getString(mCursor.getColumnIndex("n_date")));
                mNotification.setNoteImage(mCursor.getString(mCursor.getColumnIndex("n_image")));
                mNotification.setNoteMessage(mCursor.getString(mCursor.getColumnIndex("n_message")));
                mNotification.setNoteTitle(mCursor.getString(mCursor.getColumnIndex("n_title")));
                mNotification.setNoteIsBackground(mCursor.getString(mCursor.getColumnIndex("n_is_background")));
                mNotification.setIsDownloaded(mCursor.getInt(mCursor.getColumnIndex("n_is_downloaded")));
                mNotification.setNoteFileName(mCursor.getString(mCursor.getColumnIndex("n_file")));
                mNotification.setType(mCursor.getInt(mCursor.getColumnIndex("n_type")));
                mNotification.setIsFavorite(mCursor.getInt(mCursor.getColumnIndex("n_favorite")));
                mNotification.setExtraNotes(mCursor.getString(mCursor.getColumnIndex("n_f1_extra")));
                mNotificationList.add(mNotification);

            } while (mCursor.moveToNext());

        }
        mCursor.close();
        return mNotificationList;
    }

    private List<NotificationModel> getFavoriteNotifications() {
        List<NotificationModel> mNotificationList = new ArrayList<>();
        // Same mapping as getNotifications, applied to the rows whose n_favorite is 1.
        Cursor mCursor = getFavoriteList();
        mCursor.moveToFirst();
        Messages.debugOnLog("FavCount", "Counted : " + mCursor.getCount());
        if (mCursor.getCount() > 0) {
            do {
                NotificationModel mNotification = new NotificationModel();
                mNotification.setId(mCursor.getInt(mCursor.getColumnIndex("_id")));
                mNotification.setNoteDate(mCursor.getString(mCursor.getColumnIndex("n_date")));
                mNotification.setNoteImage(mCursor.getString(mCursor.getColumnIndex("n_image")));
                mNotification.setNoteMessage(mCursor.getString(mCursor.getColumnIndex("n_message")));
                mNotification.setNoteTitle(mCursor.getString(mCursor.getColumnIndex("n_title")));
                mNotification.setNoteIsBackground(mCursor.getString(mCursor.getColumnIndex("n_is_background")));
                mNotification.setIsDownloaded(mCursor.getInt(mCursor.getColumnIndex("n_is_downloaded")));
                mNotification.setNoteFileName(mCursor.getString(mCursor.getColumnIndex("n_file")));
                mNotification.setType(mCursor.getInt(mCursor.getColumnIndex("n_type")));
                mNotification.setIsFavorite(mCursor.getInt(mCursor.getColumnIndex("n_favorite")));
                mNotification.setExtraNotes(mCursor.getString(mCursor.getColumnIndex("n_f1_extra")));
                mNotificationList.add(mNotification);
                Messages.debugOnLog("Notification", "Notifications : " + mNotification.getId());
            } while (mCursor.moveToNext());


        }
        mCursor.close();
        return mNotificationList;
    }
    //endregion

    //region Clear All
    private boolean clearAll() {
        boolean success = false;
        mDatabase = mDatabaseHelper.getWritableDatabase();

        // Deletes every row whose n_favorite is 0 and rebuilds the full list only when at least
        // one row went. Files saved for those rows are not touched here.
        int delete = mDatabase.delete("tbl_notifications", "n_favorite=?", new String[]{"0"});
        if (delete > 0) {
            success = true;
            refreshList();
        }
        return success;
    }
    //endregion

    //region Get Favorite List
    private Cursor getFavoriteList() {
        // Returns an open cursor of favourite rows, newest n_date first. The caller is responsible
        // for closing it.
        return mDatabase.query("tbl_notifications",
                null, "n_favorite=?", new String[]{"1"}, null, null, "n_date DESC ");
    }
    //endregion

    //region Get Notifications List
    private Cursor getNotificationsList() {
        // Returns an open cursor over every column of every row, newest n_date first. The caller
        // closes it.
        return mDatabase.query("tbl_notifications", null, null, null, null, null, "n_date DESC ");
    }

    //endregion

    //region Refresh
    @Override
    public void onRefresh() {
        // A swipe always rebuilds the full list, even while favourites are shown.
        refreshList();
    }
    //endregion

    //region Download File
    private class downloadFile extends AsyncTask<String, String, String> {

        /**
         * Set through setOnDownloadListener before execute. When it is null, the download still
         * runs and updates the row, but nothing opens the file.
         */
        OnFileDownloadCompleteListener mDownloadListener;
        /**
         * Row id parsed from params[1] in doInBackground. Both branches use it to mark that row as
         * downloaded.
         */
        int updateID;


        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            // Creates the download folder on the UI thread before any background work starts.
            createDir();
            pDialog = new ProgressDialog(getContext());
            pDialog.setMessage("Downloading file. Please wait...");
            pDialog.setIndeterminate(false);
            // The maximum matches the 0–100 percentages sent through publishProgress.
            pDialog.setMax(100);
            pDialog.setProgressStyle(ProgressDialog.STYLE_HORIZONTAL);
            pDialog.setCancelable(true);
            pDialog.show();
        }

        @Override
        protected String doInBackground(String... params) {
            try {
                // A non-numeric id makes parseInt throw, which ends in the catch below and returns
                // null.
                updateID = Integer.parseInt(params[1]);
                File mDownloadFile = new File(params[0]);
                // The target name is the last path segment of the URL, e.g. a URL ending in
                // /docs/report.pdf is saved as FILE_URL + "report.pdf". Two notifications with the
                // same file name therefore share one local file.
                File mFileOnLocation = new File(FILE_URL + mDownloadFile.getName());
                // Only the file name is checked, so an existing file of that name is reused
                // without downloading it again.
                if (!mFileOnLocation.exists()) {
                    Messages.debugOnLog("FileExists", "No... Downloading now....");
                    int count;
                    URL mURL = new URL(params[0]);
                    // This connection supplies only the content length. The bytes are read from a
                    // second stream opened by openStream.
                    URLConnection connection = mURL.openConnection();
                    connection.connect();
                    // this will be useful so that you can show a typical 0-100% progress bar
                    int lengthOfFile = connection.getContentLength();

                    // download the file
                    InputStream input = new BufferedInputStream(mURL.openStream(), 8192);

                    // Output stream
                    OutputStream output = new FileOutputStream(FILE_URL + mDownloadFile.getName());

                    // Copies 1 KB at a time from the 8 KB buffered input.
                    byte data[] = new byte[1024];

                    // Kept as a long so that total * 100 does not overflow int for large files.
                    // For example, 512 bytes read of 2048 publishes "25".
                    long total = 0;

                    try {
                        while ((count = input.read(data)) != -1) {
                            total += count;
                            // publishing the progress....
                            // After this onProgressUpdate will be called
                            publishProgress("" + (int) ((total * 100) / lengthOfFile));

                            // writing data to file
                            output.write(data, 0, count);
                        }

                        // flushing output
                        output.flush();
                    } catch (IOException e) {
                        // A part-written file would be taken as downloaded on the next tap
                        output.close();
                        mFileOnLocation.delete();
                        throw e;
                    } finally {
                        // closing streams
                        output.close();
                        input.close();
                    }
                    // onPostExecute receives this path, calls the listener and records the path in
                    // the row.
                    return FILE_URL + mDownloadFile.getName();

                } else {
                    // The file is already on disk, so the listener is handed to the UI thread
                    // from here rather than called from onPostExecute. The row is marked as
                    // downloaded here too. cancel(true) then makes AsyncTask run onCancelled
                    // instead of onPostExecute, and onCancelled closes the progress dialog.
                    Messages.debugOnLog("VideoFileExists", "yes");
                    if (mDownloadListener != null)
                        getActivity().runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                mDownloadListener.OnDownloadCompleteListener(1, FILE_URL + mDownloadFile.getName(), mFileOnLocation, 1);
                            }
                        });

                    // This write runs on the background thread. It stores the same path that a
                    // fresh download would store.
                    mDatabase = mDatabaseHelper.getWritableDatabase();
                    ContentValues cv = new ContentValues();
                    cv.put("n_is_downloaded", 1);
                    cv.put("n_local_file_uri", FILE_URL + mDownloadFile.getName());
                    int update = mDatabase.update("tbl_notifications", cv, "_id=?", new String[]{updateID + ""});
                    if (update > 0)
                        Messages.debugOnLog("Update", "Record Updated Successfully");
                    // Return value and onPostExecute are skipped from here on, so the error dialog
                    // there does not appear for a file that is already present.
                    this.cancel(true);
                }
            } catch (Exception e) {
                e.printStackTrace();
            }

            // null is returned after a download error and after the already-on-disk branch.
            // onPostExecute, reached only after an error, tells the user.
            return null;
        }

        @Override
        protected void onPostExecute(String fileName) {
            super.onPostExecute(fileName);
            if (pDialog.isShowing()) {
                pDialog.dismiss();
            }

            // A non-empty path means the copy finished. The listener opens the file before the row
            // is marked as downloaded.
            if (fileName != null && fileName.length() > 0) {
                if (mDownloadListener != null)
                    mDownloadListener.OnDownloadCompleteListener(1, fileName, new File(fileName), 1);

                // Stores the flag and path that checkIfDownloaded reads, so the next tap opens the
                // saved copy.
                mDatabase = mDatabaseHelper.getWritableDatabase();
                ContentValues cv = new ContentValues();
                cv.put("n_is_downloaded", 1);
                cv.put("n_local_file_uri", fileName);
                int update = mDatabase.update("tbl_notifications", cv, "_id=?", new String[]{updateID + ""});
                if (update > 0)
                    Messages.debugOnLog("Update", "Record Updated Successfully");

            } else {
                Messages.showErrorMessage(getContext(), "Error!", "The file could not be downloaded. Please try again.");
            }
        }

        @Override
        protected void onProgressUpdate(String... values) {
            super.onProgressUpdate(values);
            // Progress travels as a String because of the task's type parameters, so it is parsed
            // back to an int here.
            int progress = Integer.parseInt(values[0]);
            // Show the progress on the dialog
            pDialog.setProgress(progress);


        }

        public void setOnDownloadListener(OnFileDownloadCompleteListener mDownloadListener) {
            // Must be called before execute. The listener is read in doInBackground and
            // onPostExecute.
            this.mDownloadListener = mDownloadListener;
        }

        @Override
        protected void onCancelled() {
            super.onCancelled();
            // Reached after cancel(true) in the already-on-disk branch. It closes the dialog that
            // onPreExecute opened.
            if (pDialog.isShowing()) {
                pDialog.dismiss();
            }
        }
    }

    public boolean createDir() {
        File directoryMain = new File(FILE_URL);
        // Returns true when the folder already exists, and otherwise returns the result of
        // creating it along with any missing parents.
        return !directoryMain.exists() ? directoryMain.mkdirs() : true;
    }

    private boolean permissionCheck() {
        // Runtime grants apply only from Android 6.0 on. Earlier versions skip the check and
        // return true.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            if (getActivity().checkSelfPermission(Manifest.permission.READ_EXTERNAL_STORAGE) != PackageManager.PERMISSION_GRANTED
                    || getActivity().checkSelfPermission(Manifest.permission.WRITE_EXTERNAL_STORAGE) != PackageManager.PERMISSION_GRANTED) {

                // The snackbar explaining the reason is shown only when a rationale is due for
                // both permissions. Otherwise the system prompt is shown directly.
                if (shouldShowRequestPermissionRationale(Manifest.permission.READ_EXTERNAL_STORAGE)
                        && shouldShowRequestPermissionRationale(Manifest.permission.WRITE_EXTERNAL_STORAGE)) {

                    showPermissionRelationaleSnackBar();
                } else {
                    requestPermissions(new String[]{Manifest.permission.READ_EXTERNAL_STORAGE,
                            Manifest.permission.WRITE_EXTERNAL_STORAGE}, REQUEST_FOR_STORAGE_PERMISSION);
                }
                // Returns false whenever either permission is missing, whether the snackbar or the
                // system prompt is shown.
                return false;
            }
        }
        return true;
    }

    private void showPermissionRelationaleSnackBar() {
        // Stays on screen until it is dismissed. Its Grant action asks for both permissions again
        // through the activity.
        Snackbar.make(getActivity().findViewById(android.R.id.content), getString(R.string.permission_text),
                Snackbar.LENGTH_INDEFINITE)
                .setAction("Grant", new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        ActivityCompat.requestPermissions(getActivity(),
                                new String[]{Manifest.permission.READ_EXTERNAL_STORAGE,
                                        Manifest.permission.WRITE_EXTERNAL_STORAGE}, REQUEST_FOR_STORAGE_PERMISSION);
                    }
                }).show();
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        switch (requestCode) {
            case REQUEST_FOR_STORAGE_PERMISSION:
                // An empty result array, which Android delivers when the request is interrupted,
                // is ignored.
                if (grantResults.length > 0) {
                    // Results follow the request order: index 0 is read access and index 1 is
                    // write access. Nothing more is needed once both are granted.
                    if (grantResults[0] == PackageManager.PERMISSION_GRANTED
                            && grantResults[1] == PackageManager.PERMISSION_GRANTED) {

                    } else {
                        // A further rationale snackbar is shown only if Android would still show a
                        // rationale for both permissions.
                        if (ActivityCompat.shouldShowRequestPermissionRationale(getActivity(),
                                Manifest.permission.WRITE_EXTERNAL_STORAGE)
                                && ActivityCompat.shouldShowRequestPermissionRationale(getActivity(),
                                Manifest.permission.READ_EXTERNAL_STORAGE)
                                ) {

                            showPermissionRelationaleSnackBar();
                        } else {
                            // Otherwise the user is told to grant the permissions in settings,
                            // since another request would not show a prompt.
                            Toast.makeText(getActivity(), "Got to FragmentSettings and grant permissions", Toast.LENGTH_LONG).show();
                        }
                    }
                }
                break;
        }
    }
    //endregion

}
