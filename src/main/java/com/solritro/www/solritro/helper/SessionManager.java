/*
 * Stores the signed-in user's profile, login and registration flags, and contact-sync markers in
 * one private SharedPreferences file. Each getter gives a fixed fallback when its key is absent.
 * One editor is created in the constructor and reused by every setter, and each setter commits at
 * once, so the value is on disk when the call returns. addUser writes the whole profile in one
 * call and sets the registered flag from whether a Firebase id was given. clearAll erases every
 * key, so afterwards each getter returns its fallback.
 */
package com.solritro.www.solritro.helper;

import android.content.Context;
import android.content.SharedPreferences;

public class SessionManager {
    // Shared Preferences
    SharedPreferences sharedPreferences;

    /**
     * The single editor shared by all setters, created once in the constructor. Puts from any
     * setter are written by whichever commit comes next on it.
     */
    SharedPreferences.Editor editor;

    Context _context;

    // Shared pref mode
    int PRIVATE_MODE = 0;

    // Sharedpref file name
    private static final String PREF_NAME = "MEDICON";

    // All Shared Preferences Keys
    private static final String KEY_IS_LOGGEDIN = "IsIoggedIn";

    private static final String KEY_FIRST_RUN = "IsFirstRun";

    private static final String KEY_NAME = "ProfileName";

    private static final String KEY_EMAIL = "ProfileEmail";

    private static final String KEY_UID = "ProfileUuid";

    private static final String KEY_CATEGORY = "ProfileCategory";

    private static final String KEY_CREATED_AT = "ProfileCreatedAt";

    private static final String KEY_PHONE = "ProfilePhone";

    private static final String KEY_STATUS = "ProfileStatus";

    private static final String KEY_PROFILE_PICTURE = "ProfilePicture";

    private static final String KEY_FIREBASE_ID = "firebaseid";

    private static final String KEY_REGISTERED = "registered";

    private static final String KEY_SYNC_CONTACT = "CONTACT_SYNC_UNLOCKED";

    private static final String KEY_SYNC_CONTACT_STATUS = "SYNC_STATUS_RUN";

    private static final String KEY_CONTACT_SYNC_INIT = "contact_sync";

    private static String TAG = SessionManager.class.getSimpleName();
    // Constructor
    public SessionManager(Context context) {
        this._context = context;
        // A mode of 0 is Context.MODE_PRIVATE, so only this app can read the file.
        sharedPreferences = _context.getSharedPreferences(PREF_NAME, PRIVATE_MODE);
        editor = sharedPreferences.edit();
    }

    public void setLogin(boolean isLoggedIn) {
        editor.putBoolean(KEY_IS_LOGGEDIN, isLoggedIn);
        // commit changes
        editor.commit();
    }
    public boolean isLoggedIn(){
        return sharedPreferences.getBoolean(KEY_IS_LOGGEDIN, false);
    }
    public String getFirstRun(){
        // Reads "FIRST_RUN_INVALID" until setFirstRun has stored a value, and again after
        // clearAll.
        return sharedPreferences.getString(KEY_FIRST_RUN, "FIRST_RUN_INVALID");
    }
    public String getProfileName(){
        return sharedPreferences.getString(KEY_NAME, "DEFAULT");
    }
    public String getProfileEmail(){
        return sharedPreferences.getString(KEY_EMAIL, "DEFAULT");
    }
    public String getProfileUuid(){
        return sharedPreferences.getString(KEY_UID, "DEFAULT");
    }
    public String getProfileCategory(){
        return sharedPreferences.getString(KEY_CATEGORY, "DEFAULT");
    }
    public String getProfileStatus()
    {
        // Unlike most profile getters, the fallback is an empty string rather than "DEFAULT".
        return sharedPreferences.getString(KEY_STATUS,"");
    }
    public String getProfilePhone(){
        return sharedPreferences.getString(KEY_PHONE, "DEFAULT");
    }
    public String getProfilePicture(){
        // Returns null when no picture was stored with addProfile, so callers must handle null.
        return sharedPreferences.getString(KEY_PROFILE_PICTURE,null);
    }
    public String getFirebaseId(){
        // The empty fallback matches what addUser treats as "not registered".
        return sharedPreferences.getString(KEY_FIREBASE_ID,"");
    }
    public boolean getRrgistered(){
        return sharedPreferences.getBoolean(KEY_REGISTERED,false);
    }
    public String getSyncContact(){
        return sharedPreferences.getString(KEY_SYNC_CONTACT,"DEFAULT");
    }
    public String getSyncContactStatus(){
        // The fallback is the same string as the key name, so an unset status reads the same as a
        // stored "SYNC_STATUS_RUN".
        return sharedPreferences.getString(KEY_SYNC_CONTACT_STATUS,"SYNC_STATUS_RUN");
    }
    public String getSyncContactInit(){
        // addUser stores this same "INIT_SYNC_PENDING" value, so the marker reads as pending both
        // before and after login until setContactSyncInit changes it.
        return sharedPreferences.getString(KEY_CONTACT_SYNC_INIT,"INIT_SYNC_PENDING");
    }
    /**
     * Storing user details in shared preferences
     * */
    public void addUser(String name, String email,String phone, String category, String uuid, String status, String created_at,String firebaseid) {
        editor.putString(KEY_NAME, name);
        editor.putString(KEY_EMAIL, email);
        editor.putString(KEY_PHONE, phone);
        editor.putString(KEY_CATEGORY, category);
        editor.putString(KEY_UID, uuid);
        editor.putString(KEY_STATUS, status);
        editor.putString(KEY_CREATED_AT, created_at);
        editor.putString(KEY_FIREBASE_ID, firebaseid);
        // A null or empty id gives false, and any other id gives true. setRegistered commits the
        // shared editor, so the profile values put above are already written at this point. Only
        // the sync marker below waits for the final commit.
        if(firebaseid!=null && !firebaseid.isEmpty()){
            setRegistered(true);
        }else{
            setRegistered(false);
        }
        editor.putString(KEY_CONTACT_SYNC_INIT, "INIT_SYNC_PENDING");
        editor.commit();
    }
    public void setContactSyncInit(String status){
        editor.putString(KEY_CONTACT_SYNC_INIT,status);
        editor.commit();
    }
    public void setFirebaseId(String value){
        editor.putString(KEY_FIREBASE_ID,value);
        editor.commit();
    }
    public void setRegistered(boolean value){
        editor.putBoolean(KEY_REGISTERED,value);
        editor.commit();
    }
    public void addProfile(String value){
        editor.putString(KEY_PROFILE_PICTURE,value);
        editor.commit();
    }
    public void addProfileStatus(String value){
        editor.putString(KEY_STATUS,value);
        editor.commit();
    }
    public void setFirstRun(String firstRun){
        editor.putString(KEY_FIRST_RUN,firstRun);
        editor.commit();
    }
    public void setSyncContact(String value){
        editor.putString(KEY_SYNC_CONTACT,value);
        editor.commit();
    }
    public void setSyncContactStatus(String value){
        editor.putString(KEY_SYNC_CONTACT_STATUS,value);
        editor.commit();
    }
    public void clearAll(){
        // Removes every key in the file, including the first-run and sync markers. For example,
        // isLoggedIn then reads false and getFirstRun reads "FIRST_RUN_INVALID".
        editor.clear();
        editor.commit();
    }

}
