/*
 * Static helpers that keep app state in private SharedPreferences files, each writing through
 * commit so the boolean result reports whether the write reached storage. saveUserDetails stores
 * the user's raw server response and copies its is_active value into a separate status file that
 * isUserExpired reads. getUserModel parses the same string again on each call. logoutUser empties
 * stored notifications and clears the user file.
 */
package com.solsavan.shivamadvisory.sharedprefs;

import android.content.Context;
import android.content.SharedPreferences;
import android.database.sqlite.SQLiteDatabase;
import android.text.TextUtils;

import com.solsavan.shivamadvisory.R;
import com.solsavan.shivamadvisory.database.DatabaseHelper;
import com.solsavan.shivamadvisory.models.UpdateModel;
import com.solsavan.shivamadvisory.models.UserModel;

import java.io.File;

import org.json.JSONArray;
import org.json.JSONObject;

public class AppPreferences
{
    /**
     * Deletes the fixed name my_filename inside Path, not Path itself; returns false when that
     * file is absent or cannot be removed.
     */
    public static boolean deleteInternalFile(String Path)
    {
        File dir = new File(Path);
        File file = new File(dir, "my_filename");
        return file.delete();
    }

    /**
     * Returns -1 when no count has been saved.
     */
    public static int getNearExpireDialogClicked(Context mContext)
    {
        SharedPreferences sharedPreferences = mContext.getSharedPreferences("days_left_prefs",Context.MODE_PRIVATE);
        return sharedPreferences.getInt("days_left",-1);
    }
    public static boolean setNearExpireDialogClicked(Context mContext,int Days)
    {
        SharedPreferences mSharedPrefs = mContext.getSharedPreferences("days_left_prefs",Context.MODE_PRIVATE);
        SharedPreferences.Editor mEditor = mSharedPrefs.edit();
        mEditor.putInt("days_left",Days);
        return mEditor.commit();
    }

    public static boolean setLastSyncId(Context mContext,int lastID)
    {
        SharedPreferences mSharedPrefs = mContext.getSharedPreferences("last_prefs_id",Context.MODE_PRIVATE);
        SharedPreferences.Editor mEditor = mSharedPrefs.edit();
        mEditor.putInt("last_id",lastID);
        return mEditor.commit();
    }

    /**
     * Returns 0 until setLastSyncId has committed a value.
     */
    public static int getLastSyncId(Context mContext)
    {
        SharedPreferences sharedPreferences = mContext.getSharedPreferences("last_prefs_id",Context.MODE_PRIVATE);
        return sharedPreferences.getInt("last_id",0);
    }

    /**
     * The raw response is committed first, whatever it holds, and only that commit decides the
     * result; the status copy below is best effort.
     */
    public static boolean saveUserDetails(Context mContext,String response)
    {
        SharedPreferences mSharedPrefs = mContext.getSharedPreferences(mContext.getString(R.string.prefs_user_master),Context.MODE_PRIVATE);
        SharedPreferences.Editor mEditor = mSharedPrefs.edit();
        mEditor.putString(mContext.getString(R.string.prefs_user_data),response);
        boolean saved = mEditor.commit();

        try {
            if (!TextUtils.isEmpty(response))
            {
                JSONObject jMainObject = new JSONObject(response);
                // getInt throws when status is absent or not numeric; the catch then skips the
                // status copy but leaves the raw string saved.
                if (jMainObject.getInt("status") == 1 && jMainObject.has("data")) {

                    JSONObject jDataObject = null;
                    // An array uses its first element and an object is used as is; any other value
                    // leaves nothing written, and an empty array throws.
                    Object json = jMainObject.get("data");
                    if (json instanceof JSONArray)
                        jDataObject = jMainObject.getJSONArray("data").getJSONObject(0);
                    else if (json instanceof JSONObject)
                        jDataObject = jMainObject.getJSONObject("data");

                    if (jDataObject != null) {
                        // Example: {"status":1,"data":[{"is_active":1}]} stores 1, after which
                        // isUserExpired returns false.
                        int isActive = jDataObject.getInt("is_active");
                        saveUserStatus(mContext, isActive);
                    }

                }
            }
        }catch (Exception e){
            e.printStackTrace();
        }

        return saved;
    }

    /**
     * Only the user-master file is cleared; the status, version, sync id and update-later files
     * keep their values, and the result is that clear's commit only.
     */
    public static boolean logoutUser(Context mContext)
    {
        SQLiteDatabase database = new DatabaseHelper(mContext).getWritableDatabase();
        // execSQL runs one statement a call, and runs it at once
        database.execSQL("DELETE FROM tbl_notifications");
        database.execSQL("VACUUM");
        database.close();
        database = new DatabaseHelper(mContext).getWritableDatabase();
        // A query cursor runs only when it is read. Closed unread, it leaves the table in place for
        // the next login, as nothing creates it again.
        database.rawQuery("DROP TABLE tbl_notifications; VACUUM; ",null,null).close();
        database.close();

        SharedPreferences mSharedPrefs = mContext.getSharedPreferences(mContext.getString(R.string.prefs_user_master),Context.MODE_PRIVATE);
        SharedPreferences.Editor mEditor = mSharedPrefs.edit();
        mEditor.clear();
        return mEditor.commit();
    }
    public static String getUserResponse(Context mContext)
    {
        SharedPreferences mSharedPrefs = mContext.getSharedPreferences(mContext.getString(R.string.prefs_user_master),Context.MODE_PRIVATE);
        return mSharedPrefs.getString(mContext.getString(R.string.prefs_user_data),null);
    }

    /**
     * Always returns a model, never null; with nothing saved the empty default makes the
     * JSONObject constructor throw and every field stays null.
     */
    public static UserModel getUserModel(Context mContext)
    {
        UserModel modelUser = new UserModel();
        SharedPreferences mSharedPrefs = mContext.getSharedPreferences(mContext.getString(R.string.prefs_user_master),Context.MODE_PRIVATE);
        String response = mSharedPrefs.getString(mContext.getString(R.string.prefs_user_data),"");

        try{
            JSONObject jMainObject = new JSONObject(response);

            if(!jMainObject.isNull("status") && jMainObject.getInt("status") == 1){
                JSONObject jDataObject = null ;
                Object json = jMainObject.get("data");
                if ( json instanceof JSONArray )
                    jDataObject = jMainObject.getJSONArray("data").getJSONObject(0);
                else if ( json instanceof JSONObject )
                    jDataObject = jMainObject.getJSONObject("data");

                if (jDataObject != null)
                {
                    // getString throws at the first absent key, so fields set before it keep their
                    // values and later ones stay null.
                    modelUser.setFullName(jDataObject.getString("full_name"));
                    modelUser.setID(jDataObject.getString("id"));
                    modelUser.setIMEI(jDataObject.getString("imei"));
                    modelUser.setMobileNo(jDataObject.getString("mobile"));
                    modelUser.setTokenID(jDataObject.getString("fcm_token"));
                    modelUser.setExpiredDate(jDataObject.getString("exp_date"));
                    modelUser.setIsActive(jDataObject.getString("is_active"));
                }
            }

        }catch (Exception e){
            e.printStackTrace();
        }

        return modelUser;
    }

    /**
     * Only a stored 1 counts as not expired; the default 0 or any other number reports expired.
     */
    public static boolean isUserExpired(Context mContext)
    {
        SharedPreferences mSharedPrefs = mContext.getSharedPreferences(mContext.getString(R.string.prefs_user_expired),Context.MODE_PRIVATE);
        int status = mSharedPrefs.getInt(mContext.getString(R.string.prefs_user_exp_status),0);
        if (status == 1)
            return false;
        else
            return true;
    }

    public static boolean saveUserStatus(Context mContext,int isActive)
    {
        SharedPreferences mSharedPrefs = mContext.getSharedPreferences(mContext.getString(R.string.prefs_user_expired),Context.MODE_PRIVATE);
        SharedPreferences.Editor mEditor = mSharedPrefs.edit();
        mEditor.putInt(mContext.getString(R.string.prefs_user_exp_status),isActive);
        return mEditor.commit();
    }

    public static boolean saveVersion(Context mContext,String response)
    {
        SharedPreferences mSharedPrefs = mContext.getSharedPreferences(mContext.getString(R.string.prefs_user_version),Context.MODE_PRIVATE);
        SharedPreferences.Editor mEditor = mSharedPrefs.edit();
        mEditor.putString(mContext.getString(R.string.prefs_version_data),response);
        return mEditor.commit();
    }
    public static String getVersionData(Context mContext)
    {
        SharedPreferences mSharedPrefs = mContext.getSharedPreferences(mContext.getString(R.string.prefs_user_version),Context.MODE_PRIVATE);
        return mSharedPrefs.getString(mContext.getString(R.string.prefs_version_data),"");
    }

    /**
     * Saves all three fields in one commit; the version goes in as text, e.g. 1.5 as "1.5", which
     * getUpdateLaterData parses back.
     */
    public static boolean isLaterPressed(Context mContext, UpdateModel modelUpdate)
    {
        SharedPreferences mSharedPrefs = mContext.getSharedPreferences(mContext.getString(R.string.prefs_user_update_later),Context.MODE_PRIVATE);
        SharedPreferences.Editor mEditor = mSharedPrefs.edit();
        mEditor.putString(mContext.getString(R.string.prefs_update_version),String.valueOf(modelUpdate.getVersion()));
        mEditor.putBoolean(mContext.getString(R.string.prefs_update_is_compulsory),modelUpdate.isCompulsory());
        mEditor.putBoolean(mContext.getString(R.string.prefs_update_later_pressed),modelUpdate.isLaterPressed());
        return mEditor.commit();
    }

    public static UpdateModel getUpdateLaterData(Context mContext)
    {
        UpdateModel modelUpdate = new UpdateModel();
        SharedPreferences mSharedPrefs = mContext.getSharedPreferences(mContext.getString(R.string.prefs_user_update_later),Context.MODE_PRIVATE);
        // With nothing saved, "0" parses to 0.0, giving version 0.0, not compulsory and not
        // postponed.
        String version = mSharedPrefs.getString(mContext.getString(R.string.prefs_update_version),"0");
        double ver = Double.parseDouble(version);
        modelUpdate.setVersion(ver);
        modelUpdate.setCompulsory(mSharedPrefs.getBoolean(mContext.getString(R.string.prefs_update_is_compulsory),false));
        modelUpdate.setLaterPressed(mSharedPrefs.getBoolean(mContext.getString(R.string.prefs_update_later_pressed),false));
        return modelUpdate;
    }

}
