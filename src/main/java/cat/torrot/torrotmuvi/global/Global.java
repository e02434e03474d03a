/*
 * Holds process-wide mutable state shared by the app's screens as public static fields: display
 * colours and typefaces, user settings, battery, ride and total readings kept as strings,
 * Bluetooth handles and flags, and user profile data. SavePrefs copies the settings fields to and
 * from shared preferences, and SendStats reads the ride, total and battery fields into its upload.
 * The static helpers convert distances, hide the keyboard, give error feedback and read the clock.
 * When applyHour is set, getDate also turns the current clock time into BLE_SE_TIME.
 */
package cat.torrot.torrotmuvi.global;

import android.app.Activity;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothGattCharacteristic;
import android.bluetooth.BluetoothManager;
import android.content.Context;
import android.graphics.Typeface;
import android.os.Vibrator;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.Toast;

import cat.torrot.torrotmuvi.model.FaultCode;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.HashMap;
import java.util.TimeZone;

public class Global {

    public static final int NUM_FAULTCODES = 42;
    //Colors
    public static int white_color;
    /**
     * Colour fields hold 0 until assigned; getColorByIndex hands out white_color or grey_color
     * from them.
     */
    public static int blue_color;
    public static int black_color;
    public static int grey_color;
    public static int grey_text;
    //Typeface
    public static Typeface space_age;
    /**
     * Typefaces stay null until assigned; WarningAdapter applies arial_regular to every warning
     * row.
     */
    public static Typeface arial_regular;
    public static Typeface arial_bold;

    public static final String appversion = "1.3.4";
    public static final String opsystem = "Android";
    public static final String MAIL_SUPPORT = "support@vendor.example";

    //URLs
    public static final String URL_TORROTFACEBOOK = "https://www.facebook.com/example";
    public static final String URL_TORROTSITE = "http://www.vendor.example/";
    public static final String URL_SUPPORT = "http://www.vendor.example/es/contacto";
    public static final String URL_USER = "http://api.vendor.example/movi/user.php";
    public static final String URL_ACCES = "http://api.vendor.example/movi/acces.php";
    public static final String URL_STATS = "http://api.vendor.example/movi/stats.php";


    //AESCryptPassword
    public static final String AESCryptPassword = "AES_PASSWORD_PLACEHOLDER";

    //Fragments Keys Data MO_Settings
    public static String SE_TIME = "";
    /**
     * SavePrefs.loadSavedData fills SE_UNITS (default "Km"), SE_RESTRIP and SE_DASH from storage,
     * and saveData writes them back.
     */
    public static String SE_UNITS = "";
    public static String SE_RESTRIP = "";
    public static String SE_DASH = "";
    /**
     * Of these numeric bike settings, only BLE_SE_DASH and BLE_SE_TIME are persisted by SavePrefs;
     * createHour sets BLE_SE_TIME and raises BLE_SE_Sync.
     */
    public static int BLE_SE_UNITS;
    public static int BLE_SE_RESTRIP;
    public static int BLE_SE_DASH;
    public static boolean BLE_SE_Sync;
    public static long BLE_SE_TIME;

    //Fragment Batteries Data
    public static String BAT1_SOC = "0";
    /**
     * Battery readings are display strings starting at "0"; SendStats sends the SOC through DAYS
     * fields of both batteries as they stand, but not the KM fields.
     */
    public static String BAT1_VOLTAGE = "0";
    public static String BAT1_CAPACITY = "0";
    public static String BAT1_ENERGY = "0";
    public static String BAT1_CYCLES = "0";
    public static String BAT1_DAYS = "0";

    public static String BAT1_KM = "0";

    public static String BAT2_SOC = "0";
    public static String BAT2_VOLTAGE = "0";
    public static String BAT2_CAPACITY = "0";
    public static String BAT2_ENERGY = "0";
    public static String BAT2_CYCLES = "0";
    public static String BAT2_DAYS = "0";

    public static String BAT2_KM = "0";

    //Bluetooth Data
    public static String BLE_ADDRESS = "";
    public static boolean BLE_CONFIRM;
    public static boolean BLE_CONNECTED;
    public static boolean BLE_STATS_SENT;

    //Bluetooth ViewPager Characteristics
    public static final String MU_SERVICE = "0010676e-6972-6565-6e69-676e4543544f";
    /**
     * UUID strings for the bike's GATT service and its five characteristics; the matching *_CHARA
     * fields below stay null until assigned.
     */
    public static final String MU_01_STNGS = "0110676e-6972-6565-6e69-676e4543544f";
    public static final String MU_02_RIDE = "0210676e-6972-6565-6e69-676e4543544f";
    public static final String MU_03_TOTAL = "0310676e-6972-6565-6e69-676e4543544f";
    public static final String MU_04_BATT1 = "0410676e-6972-6565-6e69-676e4543544f";
    public static final String MU_05_BATT2 = "0510676e-6972-6565-6e69-676e4543544f";

    public static BluetoothGattCharacteristic MU_01_STNGS_CHARA;
    public static BluetoothGattCharacteristic MU_02_RIDE_CHARA;
    public static BluetoothGattCharacteristic MU_03_TOTAL_CHARA;
    public static BluetoothGattCharacteristic MU_04_BATT1_CHARA;
    public static BluetoothGattCharacteristic MU_05_BATT2_CHARA;
    public static BluetoothAdapter mBluetoothAdapter;
    public static BluetoothManager bluetoothManager;


    /**
     * Standard Bluetooth Client Characteristic Configuration descriptor, which a client writes to
     * turn on notifications or indications for a characteristic.
     */
    public static final String CLIENT_CHARACTERISTIC_CONFIG = "00002902-0000-1000-8000-00805f9b34fb";
    /**
     * Created empty at class load, so it can be iterated before anything is added without a null
     * check.
     */
    public static ArrayList<ArrayList<BluetoothGattCharacteristic>> mGattCharacteristics = new ArrayList<>();

    public static boolean BLEServiceStarted, ScanServiceStarted;
    public static int btle_devices;
    public static boolean applyHour;

    //BLE Error Message EXCEPTIONS - BACK MESSAGES.
    public static final String BF_ERROR = "bf_error";//Error General;
    public static final String BF_RESTART = "bf_restart";
    public static final String BF_CONNECTING = "bf_connecting";
    public static final String BF_CONNECTIONERROR = "bf_connectionError";
    public static final String BF_CONNECTED = "bf_connected";
    public static final String BF_SUCCESS = "bf_success";

    //MUVI Stats Settings and Ride.
    public static String RIDE_RUNTIME = "0h 0min", RIDE_DISTANCE = "0", RIDE_AVGSPEED = "0", RIDE_MAXSPEED = "0", RIDE_AVGENERGY = "0",
            RIDE_ENERGYUSED = "0", RIDE_UNITS = "Km";
    /**
     * Ride and total figures also start as display strings; SendStats uploads all of them except
     * the two units fields.
     */
    public static String TOTAL_RUNTIME = "0h 0min", TOTAL_ODOMETER = "0", TOTAL_AVGSPEED = "0", TOTAL_AVGENERGY = "0", TOTAL_ENERGYUSED = "0",
            TOTAL_SERVICEDUE = "0", TOTAL_UNITS = "Km";

    public static boolean isDemo = false;
    public static boolean dataDemoLoaded;

    //fragmentIntentsKeys
    public static final String MO_RIDE = "ride";
    public static final String MO_TOTAL = "Total";
    public static final String MO_BATTERIES = "Batteries";
    public static final String MO_SETTINGS = "settings";
    public static final String MO_ABOUT = "About";
    public static final String MO_FACEBOOK = "Facebook";
    public static final String MO_TORROT = "Torrot";
    public static final String MO_SUPPORT = "support";
    public static final String SUPPORT_WARNINGS = "ViewWarnings";
    public static final String SUPPORT_SCAN = "ScanDevices";
    public static final String SETTINGS_SETDASHBOARD = "SetDashboard";
    public static final String SETTINGS_SETUNITS = "SetUnits";
    public static final String SETTINGS_SETTIME = "SetTime";
    public static boolean canvisSettings;
    public static boolean Apply_Confirm, startScan, stopScan;

    //Changes on SETTINGS Frame.
    public static String tempSE_UNITS = SE_UNITS;
    /**
     * Static initialisers run in textual order, so both temp fields start with the value SE_UNITS
     * and SE_DASH have at class load (""), not whatever SavePrefs loads later.
     */
    public static String tempSE_DASH = SE_DASH;

    public static FaultCode[] faultCodes;

    //userData
    public static String user_mail = "", birth_day = "", birth_month = "", birth_year = "";
    public static int pbirth_day, pbirth_month, pbirth_year;
    public static int temp_pday, temp_pmonth, temp_pyear;
    public static String temp_day = "", temp_month = "", temp_year = "";
    public static boolean userHasData;

    public static String LanguageApp = "";

    private static HashMap<String, String> attributes = new HashMap<String, String>();

    public static String loadFMParent = "Menu";
    public static boolean refreshList, isMenu;
    public static boolean CONN_connect;
    public static int CONN_tries;

    public static boolean Apply_Reset;


    /**
     * Returns def both when the key is absent and when it maps to null, since HashMap.get gives
     * null in either case.
     */
    public static String lookup(String key, String def) {
        String value = attributes.get(key);
        if (value == null) value = def;
        return value;
    }

    /**
     * Formats with the default locale to two decimals: 10 miles gives 16.0934, returned as
     * "16.09", with a comma instead of a point in some locales.
     */
    public static String convertMilesToKm(double miles) {
        double conversion = 1.60934;
        double result = miles * conversion;
        return String.format("%.2f", result);
    }

    /**
     * Mirror of the above: 10 km gives 6.21371, returned as "6.21".
     */
    public static String convertKmToMiles(double km) {
        double conversion = 0.621371;
        double result = km * conversion;
        return String.format("%.2f", result);
    }

    /**
     * Does nothing when no view has focus; otherwise the focused view's window token tells the
     * input method which window's keyboard to hide.
     */
    public static void hideSoftKeyboard(Activity activity) {
        InputMethodManager inputMethodManager =
                (InputMethodManager) activity.getSystemService(
                        Activity.INPUT_METHOD_SERVICE);
        View focus = activity.getCurrentFocus();
        if (focus != null) {
            inputMethodManager.hideSoftInputFromWindow(
                    focus.getWindowToken(), 0);
        }
    }

    /**
     * Vibrates for 150 ms, then shows the message as a short toast; Toast needs a thread with a
     * Looper, so call this from the main thread.
     */
    public static void notifyError(String s, Context cntx) {
        Vibrator v = (Vibrator) cntx.getSystemService(Context.VIBRATOR_SERVICE);
        v.vibrate(150);
        showToast(s, cntx);
    }

    public static void showToast(String msg, Context cntx) {
        Toast.makeText(cntx, msg, Toast.LENGTH_SHORT).show();
    }

    /**
     * Four-digit year in the device's default time zone.
     */
    public static String getYear() {
        final Calendar c = Calendar.getInstance();
        SimpleDateFormat mdformat = new SimpleDateFormat("yyyy");
        return mdformat.format(c.getTime());
    }

    /**
     * Besides returning the time as HH:mm, this passes the same hour and minute to createHour,
     * which acts only when applyHour is set.
     */
    public static String getDate() {
        final Calendar c = Calendar.getInstance();
        SimpleDateFormat mdformat = new SimpleDateFormat("HH:mm");
        String strDate = mdformat.format(c.getTime());
        createHour(c.get(Calendar.HOUR_OF_DAY), c.get(Calendar.MINUTE));
        return strDate;
    }

    /**
     * Alternates row colours by parity: index 0 or 2 gives white_color, 1 or 3 gives grey_color;
     * negative odd indexes also give grey, since -3 % 2 is -1, not 0.
     */
    public static int getColorByIndex(int index) {
        if (index % 2 == 0) {
            return white_color;
        } else {
            return grey_color;
        }
    }

    public static void createHour(int hour, int minute) {
        if (applyHour) {
            TimeZone tz = TimeZone.getDefault();
            System.out.println("TimeZone   " + tz.getDisplayName(false, TimeZone.SHORT) + " Timezon id :: " + tz.getID());
            Calendar c = Calendar.getInstance();
            c.set(Calendar.HOUR_OF_DAY, hour);
            c.set(Calendar.MINUTE, minute);
            c.set(Calendar.SECOND, 0);
            // The calendar keeps today's date and zone with the given hour and minute and zero
            // seconds; its epoch milliseconds go through UnixTime.getOffSet and then
            // getUnixTimestamp.
            BLE_SE_TIME = UnixTime.getUnixTimestamp(UnixTime.getOffSet(c.getTimeInMillis()));
            BLE_SE_Sync = true;
            // Clearing the flag makes the update one-shot: later getDate calls leave BLE_SE_TIME
            // unchanged until applyHour is set again.
            applyHour = false;
        }
    }
}
