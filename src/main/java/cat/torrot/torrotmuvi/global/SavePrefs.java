/*
 * Moves app state between Global's static fields and two private shared-preference files. One file
 * holds only the chosen language; the other holds the sign-up flag, user e-mail, display settings,
 * time sync value and paired bike address. Loaders copy stored values into Global with defaults,
 * and savers copy Global back using apply(), which updates memory at once and writes to disk in
 * the background. Every method fetches the file again into the shared static pref, so no setup
 * call is needed first.
 */
package cat.torrot.torrotmuvi.global;

import android.content.Context;
import android.content.SharedPreferences;

import timber.log.Timber;

public class SavePrefs {

    private static SharedPreferences pref;
    private static SharedPreferences.Editor editor;
    private static final String PREFS_LNG = "languageApp";
    private static final String PREFS_MUVI = "muviApp";

    public static String readLanguage(Context context){
        String data;
        pref = context.getApplicationContext().getSharedPreferences(PREFS_LNG, Context.MODE_PRIVATE);
        // Returns "" when no language has been saved yet.
        data = pref.getString("language", "");
        return data;
    }

    public static void saveLanguage(Context context, String value) {
        // Uses the given context rather than the application context, but preferences are per app
        // by name, so this is the same file readLanguage reads.
        pref = context.getSharedPreferences(PREFS_LNG, Context.MODE_PRIVATE);
        editor = pref.edit();
        editor.putString("language", value);
        editor.apply();
    }

    /**
     * Also mirrors the flag into Global.userHasData; it reads false until saveStatus has run.
     */
    public static boolean statusInfo(Context context){
        boolean data;
        pref = context.getApplicationContext().getSharedPreferences(PREFS_MUVI, Context.MODE_PRIVATE);
        data = pref.getBoolean("status", false);
        if(data) {
            Global.userHasData=true;
            return true;
        } else {
            Global.userHasData=false;
            return false;
        }
    }
    /**
     * Missing keys fall back to "Km" units, empty trip and dashboard, dash 1 and sincro 0;
     * BLE_SE_UNITS and BLE_SE_RESTRIP are not stored or restored here.
     */
    public static void loadSavedData(Context context) {
        pref = context.getApplicationContext().getSharedPreferences(PREFS_MUVI, Context.MODE_PRIVATE);

        //Settings-Units-and-Restrip
        Global.SE_UNITS = pref.getString("units", "Km");
        Global.SE_RESTRIP = pref.getString("trip", "");

        Global.SE_DASH = pref.getString("dashboard", "");

        //Sincro time to bike
        Global.BLE_SE_DASH = pref.getInt("dash", 1);
        Global.BLE_SE_TIME = pref.getLong("sincro", 0);
    }

    /**
     * Sets the flag statusInfo reads, together with Global.user_mail, which loadSavedUserMail
     * restores.
     */
    public static void saveStatus(Context context) {
        pref = context.getApplicationContext().getSharedPreferences(PREFS_MUVI, Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = pref.edit();
        editor.putBoolean("status", true);
        editor.putString("user_mail", Global.user_mail);
        editor.apply();
    }
    public static void saveData(Context context){
        try {
            pref = context.getApplicationContext().getSharedPreferences(PREFS_MUVI, Context.MODE_PRIVATE);
            SharedPreferences.Editor editor = pref.edit();
            editor.putString("units", Global.SE_UNITS);
            editor.putString("trip", Global.SE_RESTRIP);
            editor.putString("dashboard", Global.SE_DASH);
            //Sincro time to bike
            editor.putInt("dash", Global.BLE_SE_DASH);
            editor.putLong("sincro", Global.BLE_SE_TIME);
            editor.apply();
        } catch (Exception e) {
            Timber.e(e.getMessage());
        }
    }

    /**
     * Loads the stored address into Global.BLE_ADDRESS and reports whether one exists; with
     * nothing saved it leaves "" there and returns false.
     */
    public static boolean getAddress(Context context) {
        pref = context.getApplicationContext().getSharedPreferences(PREFS_MUVI, Context.MODE_PRIVATE);
        Global.BLE_ADDRESS = pref.getString("address", "");
        if(Global.BLE_ADDRESS.length()>0){
            return true;
        }
        return false;
    }

    public static void setAddress(Context context) {
        pref = context.getApplicationContext().getSharedPreferences(PREFS_MUVI, Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = pref.edit();
        editor.putString("address", Global.BLE_ADDRESS);
        editor.apply();
    }

    public static void loadSavedUserMail(Context context) {
        pref = context.getApplicationContext().getSharedPreferences(PREFS_MUVI, Context.MODE_PRIVATE);
        Global.user_mail = pref.getString("user_mail", "");
    }

}
