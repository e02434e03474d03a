/*
 * Starts the app by applying the saved or device-derived language, caching fonts, colors and the
 * fault code table in Global, and choosing the first screen from saved preferences. After a fixed
 * delay it starts the scan service and opens that screen. onCreate runs the steps in a fixed
 * order: the locale before super.onCreate and the layout, then the shared resources, then the
 * routing choice that actionSplash reads when its delayed task runs. The fault code texts are
 * loaded after the locale is applied, so they come out in the chosen language.
 */
package cat.torrot.torrotmuvi.view;

import android.app.Activity;
import android.content.Intent;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.graphics.Typeface;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.content.ContextCompat;
import android.util.DisplayMetrics;
import android.view.WindowManager;
import android.widget.TextView;

import cat.torrot.torrotmuvi.R;
import cat.torrot.torrotmuvi.global.Global;
import cat.torrot.torrotmuvi.global.SavePrefs;
import cat.torrot.torrotmuvi.model.FaultCode;
import cat.torrot.torrotmuvi.services.BluetoothScanService;
import cat.torrot.torrotmuvi.services.BluetoothService;

import java.util.Locale;

public class Splash extends Activity {

    //Componentes
    private TextView txt_muvi;

    //Variables
    private String nav_to = "";
    /**
     * Route keys compared in the switch in actionSplash. Because they are final fields initialised
     * with literals, they are constants, which a switch on String needs for its case labels.
     * nav_Scan is also sent as the value of the fm extra.
     */
    private final String nav_Login = "Login";
    private final String nav_Scan = "Scan";
    private final String nav_Conn = "Connection";
    /**
     * Delay in milliseconds before the posted task in actionSplash runs, so 3 seconds.
     */
    private static final int SPLASH_DELAY = 3000;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // The locale must be set before super.onCreate and setContentView so that the inflated
        // layout and every later getString, including the fault code texts, resolve in the chosen
        // language.
        loadLanguageApp();
        super.onCreate(savedInstanceState);
        setContentView(R.layout.splash);
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
        // initializeUI must run before setUpVars, which applies Global.space_age to the title view
        // found here.
        initializeUI();
        setUpVars();
        actionSplash();
    }

    /**
     * Caches the language of the default Locale, three typefaces and five colors in static Global
     * fields so later screens read them instead of loading them again; the fragments here use
     * arial_regular, arial_bold, white_color and grey_color.
     */
    private void initializeUI() {
        //Get Controls
        txt_muvi = findViewById(R.id.txt_splash_muvi);

        //Language
        Global.LanguageApp = Locale.getDefault().getLanguage();

        //Fonts
        Global.space_age = Typeface.createFromAsset(getAssets(), "fonts/space age.otf");
        Global.arial_regular = Typeface.createFromAsset(getAssets(), "fonts/arial.ttf");
        Global.arial_bold = Typeface.createFromAsset(getAssets(), "fonts/arialbd.ttf");

        //Colors
        Global.white_color = ContextCompat.getColor(getBaseContext(), R.color.white);
        Global.grey_color = ContextCompat.getColor(getBaseContext(), R.color.white_item);
        Global.blue_color = ContextCompat.getColor(getBaseContext(), R.color.blue);
        Global.grey_text = ContextCompat.getColor(getBaseContext(), R.color.grey);
        Global.black_color = ContextCompat.getColor(getBaseContext(), R.color.black_item);
    }

    /**
     * Without a saved login status the app goes to Login. Otherwise a saved address routes to the
     * connection screen, and without one the app goes to scanning.
     */
    private void setUpVars() {
        txt_muvi.setTypeface(Global.space_age);
        // The fault code table is rebuilt on every launch, before the route is decided.
        setUpfaultCodes();

        //Saber si ya existe una dirección vinculada
        if (!SavePrefs.statusInfo(getBaseContext()))
            nav_to = nav_Login;
        else if (SavePrefs.getAddress(getBaseContext()))
            nav_to = nav_Conn;
        else
            nav_to = nav_Scan;
    }

    /**
     * Builds the shared fault code table with 42 entries, each taking its id and description from
     * the FC_id_NN and FC_desc_NN string resources and starting with its flag false. Index i holds
     * resource number i+1, so index 41 holds the pair ending in 42. Global.NUM_FAULTCODES must be
     * at least 42, and a larger value leaves the slots past index 41 null.
     */
    private void setUpfaultCodes() {
        Global.faultCodes = new FaultCode[Global.NUM_FAULTCODES];
        Global.faultCodes[0] = new FaultCode(getString(R.string.FC_id_01), getString(R.string.FC_desc_01), false);
        Global.faultCodes[1] = new FaultCode(getString(R.string.FC_id_02), getString(R.string.FC_desc_02), false);
        Global.faultCodes[2] = new FaultCode(getString(R.string.FC_id_03), getString(R.string.FC_desc_03), false);
        Global.faultCodes[3] = new FaultCode(getString(R.string.FC_id_04), getString(R.string.FC_desc_04), false);
        Global.faultCodes[4] = new FaultCode(getString(R.string.FC_id_05), getString(R.string.FC_desc_05), false);
        Global.faultCodes[5] = new FaultCode(getString(R.string.FC_id_06), getString(R.string.FC_desc_06), false);
        Global.faultCodes[6] = new FaultCode(getString(R.string.FC_id_07), getString(R.string.FC_desc_07), false);
        Global.faultCodes[7] = new FaultCode(getString(R.string.FC_id_08), getString(R.string.FC_desc_08), false);
        Global.faultCodes[8] = new FaultCode(getString(R.string.FC_id_09), getString(R.string.FC_desc_09), false);
        Global.faultCodes[9] = new FaultCode(getString(R.string.FC_id_10), getString(R.string.FC_desc_10), false);
        Global.faultCodes[10] = new FaultCode(getString(R.string.FC_id_11), getString(R.string.FC_desc_11), false);
        Global.faultCodes[11] = new FaultCode(getString(R.string.FC_id_12), getString(R.string.FC_desc_12), false);
        Global.faultCodes[12] = new FaultCode(getString(R.string.FC_id_13), getString(R.string.FC_desc_13), false);
        Global.faultCodes[13] = new FaultCode(getString(R.string.FC_id_14), getString(R.string.FC_desc_14), false);
        Global.faultCodes[14] = new FaultCode(getString(R.string.FC_id_15), getString(R.string.FC_desc_15), false);
        Global.faultCodes[15] = new FaultCode(getString(R.string.FC_id_16), getString(R.string.FC_desc_16), false);
        Global.faultCodes[16] = new FaultCode(getString(R.string.FC_id_17), getString(R.string.FC_desc_17), false);
        Global.faultCodes[17] = new FaultCode(getString(R.string.FC_id_18), getString(R.string.FC_desc_18), false);
        Global.faultCodes[18] = new FaultCode(getString(R.string.FC_id_19), getString(R.string.FC_desc_19), false);
        Global.faultCodes[19] = new FaultCode(getString(R.string.FC_id_20), getString(R.string.FC_desc_20), false);
        Global.faultCodes[20] = new FaultCode(getString(R.string.FC_id_21), getString(R.string.FC_desc_21), false);
        Global.faultCodes[21] = new FaultCode(getString(R.string.FC_id_22), getString(R.string.FC_desc_22), false);
        Global.faultCodes[22] = new FaultCode(getString(R.string.FC_id_23), getString(R.string.FC_desc_23), false);
        Global.faultCodes[23] = new FaultCode(getString(R.string.FC_id_24), getString(R.string.FC_desc_24), false);
        Global.faultCodes[24] = new FaultCode(getString(R.string.FC_id_25), getString(R.string.FC_desc_25), false);
        Global.faultCodes[25] = new FaultCode(getString(R.string.FC_id_26), getString(R.string.FC_desc_26), false);
        Global.faultCodes[26] = new FaultCode(getString(R.string.FC_id_27), getString(R.string.FC_desc_27), false);
        Global.faultCodes[27] = new FaultCode(getString(R.string.FC_id_28), getString(R.string.FC_desc_28), false);
        Global.faultCodes[28] = new FaultCode(getString(R.string.FC_id_29), getString(R.string.FC_desc_29), false);
        Global.faultCodes[29] = new FaultCode(getString(R.string.FC_id_30), getString(R.string.FC_desc_30), false);
        Global.faultCodes[30] = new FaultCode(getString(R.string.FC_id_31), getString(R.string.FC_desc_31), false);
        Global.faultCodes[31] = new FaultCode(getString(R.string.FC_id_32), getString(R.string.FC_desc_32), false);
        Global.faultCodes[32] = new FaultCode(getString(R.string.FC_id_33), getString(R.string.FC_desc_33), false);
        Global.faultCodes[33] = new FaultCode(getString(R.string.FC_id_34), getString(R.string.FC_desc_34), false);
        Global.faultCodes[34] = new FaultCode(getString(R.string.FC_id_35), getString(R.string.FC_desc_35), false);
        Global.faultCodes[35] = new FaultCode(getString(R.string.FC_id_36), getString(R.string.FC_desc_36), false);
        Global.faultCodes[36] = new FaultCode(getString(R.string.FC_id_37), getString(R.string.FC_desc_37), false);
        Global.faultCodes[37] = new FaultCode(getString(R.string.FC_id_38), getString(R.string.FC_desc_38), false);
        Global.faultCodes[38] = new FaultCode(getString(R.string.FC_id_39), getString(R.string.FC_desc_39), false);
        Global.faultCodes[39] = new FaultCode(getString(R.string.FC_id_40), getString(R.string.FC_desc_40), false);
        Global.faultCodes[40] = new FaultCode(getString(R.string.FC_id_41), getString(R.string.FC_desc_41), false);
        Global.faultCodes[41] = new FaultCode(getString(R.string.FC_id_42), getString(R.string.FC_desc_42), false);
    }

    /**
     * Posts one task to a Handler on the main thread that runs after SPLASH_DELAY. The scan
     * service is started in every case before the switch. The branch chosen by setUpVars then
     * opens its screen with the CLEAR_TOP and NEW_TASK flags, plays the fade animation and
     * finishes this activity so it is not left behind the new screen. nav_to always holds one of
     * the three keys by then, so exactly one branch runs.
     */
    private void actionSplash() {
        new Handler().postDelayed(new Runnable() {
            public void run() {
                //Servicio escaneo
                startService(new Intent(getApplication(), BluetoothScanService.class));
                Global.ScanServiceStarted = true;

                switch (nav_to) {
                    case nav_Login:
                        Intent ILogin = new Intent(Splash.this, Login.class);
                        ILogin.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_NEW_TASK);
                        startActivity(ILogin);
                        overridePendingTransition(R.anim.fade_in, R.anim.fade_out);
                        finish();
                        break;

                    case nav_Scan:
                        Intent IScan = new Intent(Splash.this, Main.class);
                        IScan.putExtra("fm", nav_Scan);
                        IScan.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_NEW_TASK);
                        startActivity(IScan);
                        overridePendingTransition(R.anim.fade_in, R.anim.fade_out);
                        finish();
                        break;

                    case nav_Conn:
                        // The connect flag is set before BluetoothService is started, and the
                        // service flag after the start call. Connection is opened with
                        // BF_CONNECTING under the key bf.
                        Global.CONN_connect = true;
                        startService(new Intent(getApplication(), BluetoothService.class));
                        Global.BLEServiceStarted = true;
                        Intent IConn = new Intent(Splash.this, Connection.class);
                        IConn.putExtra("bf", Global.BF_CONNECTING);
                        IConn.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_NEW_TASK);
                        startActivity(IConn);
                        overridePendingTransition(R.anim.fade_in, R.anim.fade_out);
                        finish();
                        break;
                }
            }
        }, SPLASH_DELAY);
    }

    /**
     * Chooses the app language. A non-empty saved value is applied as it is. With none saved, a
     * default locale of exactly es_ES or ca_ES (case ignored) saves and applies es, and any other
     * locale saves and applies en. For example, ca_ES gives es, while es_MX gives en because the
     * whole locale string is compared. Because the choice is saved, later launches take the first
     * branch.
     */
    private void loadLanguageApp() {
        String language = SavePrefs.readLanguage(getBaseContext());

        if (language.length() > 0) {
            setLocale(language);
        } else if (Locale.getDefault().toString().equalsIgnoreCase("es_ES") || Locale.getDefault().toString().equalsIgnoreCase("ca_ES")){
            SavePrefs.saveLanguage(getBaseContext(), "es");
            setLocale("es");
        } else {
            SavePrefs.saveLanguage(getBaseContext(), "en");
            setLocale("en");
        }
    }

    /**
     * Replaces the locale in this activity's Resources configuration and writes it back with the
     * current display metrics, so resource lookups made after this call use lang.
     */
    private void setLocale(String lang) {
        Locale locale = new Locale(lang);
        Resources resources = getResources();
        DisplayMetrics metrics = resources.getDisplayMetrics();
        Configuration configuration = resources.getConfiguration();
        configuration.setLocale(locale);
        resources.updateConfiguration(configuration, metrics);
    }

    /**
     * Back is ignored because super is not called, so the activity stays until the delayed task in
     * actionSplash finishes it.
     */
    @Override
    public void onBackPressed() {
        //Desactivar tecla volver
    }
}
