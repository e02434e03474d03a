/*
 * Runs the app's navigation screen: a side drawer list plus one content frame into which fragments
 * are swapped. onCreate reads the "fm" intent extra to pick a starting fragment. It then fills the
 * shared Global values from demo defaults, saved preferences or zeros, builds the drawer, and
 * loads that fragment. Drawer clicks, main-menu option strings and fragment callbacks all end in a
 * replace transaction on R.id.ContenedorFrame, a rebuilt action bar and a closed drawer. Back
 * presses are mapped by fragment name to a parent fragment, while device picks, connection results
 * and About hand over to another activity and finish this one.
 */
package cat.torrot.torrotmuvi.view;

import android.content.Intent;
import android.content.res.Configuration;
import android.content.res.TypedArray;
import android.net.Uri;
import android.os.Bundle;
import android.support.v4.app.ActivityCompat;
import android.support.v4.app.Fragment;
import android.support.v4.content.ContextCompat;
import android.support.v4.widget.DrawerLayout;
import android.support.v7.app.ActionBar;
import android.support.v7.app.ActionBarDrawerToggle;
import android.support.v7.app.AppCompatActivity;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import cat.torrot.torrotmuvi.R;
import cat.torrot.torrotmuvi.adapters.NavigationAdapter;
import cat.torrot.torrotmuvi.global.Global;
import cat.torrot.torrotmuvi.global.SavePrefs;
import cat.torrot.torrotmuvi.global.SendStats;
import cat.torrot.torrotmuvi.model.item_nav;
import cat.torrot.torrotmuvi.view.fragments.FM_Batteries;
import cat.torrot.torrotmuvi.view.fragments.FM_Menu;
import cat.torrot.torrotmuvi.view.fragments.FM_Total;
import cat.torrot.torrotmuvi.view.fragments.onFragmentBackPressed;
import cat.torrot.torrotmuvi.view.fragments.ride.FM_Reset;
import cat.torrot.torrotmuvi.view.fragments.ride.FM_Ride;
import cat.torrot.torrotmuvi.view.fragments.settings.FM_Confirm;
import cat.torrot.torrotmuvi.view.fragments.settings.FM_Dash;
import cat.torrot.torrotmuvi.view.fragments.settings.FM_Settings;
import cat.torrot.torrotmuvi.view.fragments.settings.FM_Units;
import cat.torrot.torrotmuvi.view.fragments.support.FM_ScanDevices;
import cat.torrot.torrotmuvi.view.fragments.support.FM_Support;
import cat.torrot.torrotmuvi.view.fragments.support.FM_Warnings;
import cat.torrot.torrotmuvi.view.popups.PU_Close;

import java.util.ArrayList;

import timber.log.Timber;

/**
 * Implements the callback interfaces of its fragments so each fragment asks the activity for the
 * next screen; since every swap targets the same container, the activity alone decides which
 * fragment follows which.
 */
public class Main extends AppCompatActivity implements
        FM_Menu.onOptionMenuClickedListener,
        FM_Settings.onConfirmClickedListener,
        FM_Ride.onResetClickedListener,
        FM_Settings.onListClicklistener,
        FM_Support.onSListClicklistener,
        FM_ScanDevices.onDeviceClickedListener,
        onFragmentBackPressed {


    /* Navigation Drawer */
    private DrawerLayout NavDrawerLayout;           // general Container
    private ListView NavList;                       // Menu options ListView
    private LinearLayout leftDrawer;                // Menu in LinearLayout shape
    NavigationAdapter NavAdapter;                   // Menu List View Adapter

    /* Action Bar */
    private ActionBarDrawerToggle drawerToggle;     // action bar drawer toggle

    /* boolean's to know what FM are we opening */
    private boolean ismain = false;
    /**
     * With ismain these flags form a one-of-four choice of the first fragment; onCreate sets them
     * and setUpVars reads them and clears the one it used.
     */
    private boolean isscandevices = false;
    private boolean isfmsettings = false;
    private boolean isfmride = false;

    /* Fragments names */
    private final String fmN_Menu = "Menu";
    /**
     * Names used as keys by loadFM and tractarFragmentonBack; being final and set from literals
     * makes them constants, which Java requires for String case labels. The checks in onCreate
     * ignore case, the switches do not.
     */
    private final String fmN_Confirm = "Confirm";
    private final String fmN_Reset = "Reset";
    private final String fmN_Units = "Units";
    private final String fmN_Dash = "Dashboard";
    private final String fmN_Warnings = "Warnings";
    private final String fmN_Settings = "settings";
    private final String fmN_Ride = "ride";
    private final String fmN_Support = "support";
    private final String fmN_Scan = "Scan";


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.main);

        // prevent screen from turning off
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);

        // Stats go out at most once while Global.BLE_STATS_SENT stays true, so recreating this
        // activity on a connected device does not send them again.
        if (Global.BLE_CONNECTED && !Global.BLE_STATS_SENT) {
            SendStats.send();
            Global.BLE_STATS_SENT = true;
        }

        // Decide if MAIN will launch Device Scan, Settings, Ride FM's
        Bundle extras = getIntent().getExtras();                    // get calling activity extras
        // No extras means the menu fragment starts. With extras, an fm of Scan, settings or ride
        // picks that fragment, ignoring case; a missing or other fm leaves all four flags at their
        // false defaults, so setUpVars loads no first fragment.
        if (extras != null) {                                       // if ext's != null then
            String fm = extras.getString("fm");                     // fm = extra
            if (fm != null) {                                       // if fm != null then
                if (fm.equalsIgnoreCase(fmN_Scan)) {                // if (extra fm == "Scan")
                    ismain = false;                                 // we aren't Main FM
                    isscandevices = true;
                    isfmsettings = false;
                    isfmride = false;
                } else if (fm.equalsIgnoreCase(fmN_Settings)) {
                    ismain = false;                                 // we aren't Main FM
                    isscandevices = false;
                    isfmsettings = true;
                    isfmride = false;
                } else if (fm.equalsIgnoreCase(fmN_Ride)) {
                    ismain = false;                                 // we aren't Main FM
                    isscandevices = false;
                    isfmsettings = false;
                    isfmride = true;
                }
            }
        } else {
            ismain = true;
            isscandevices = false;
            isfmsettings = false;
            isfmride = false;
        }

        // Order matters: setUpVars uses the views found by initializeUI, and setUpButtons attaches
        // its listener to NavList found there.
        initializeUI();         // initialize variables
        setUpVars();            // initialize values
        setUpButtons();         // initialize Menu buttons
    }

    /**
     * Initializes Menu Views
     */
    private void initializeUI() {
        // IDs are looked up in R.layout.main set in onCreate; a view missing from that layout
        // would come back null and fail on first use.
        leftDrawer = findViewById(R.id.leftDrawer);
        NavDrawerLayout = findViewById(R.id.contenedorPrincipal);
        NavList = findViewById(R.id.menuIzq);
    }

    /**
     * Initialize Menu elements and MainMenu FM
     */
    private void setUpVars() {
        // Demo mode loads display values once per process, guarded by Global.dataDemoLoaded;
        // because loadDefaults runs first, the saved units and dash hold the demo values Km and
        // Dashboard1.
        if (Global.isDemo) {
            if (!Global.dataDemoLoaded) {
                loadDefaults();                                                 // load demo data to show it visually
                Global.tempSE_UNITS = Global.SE_UNITS;                          // save units
                Global.tempSE_DASH = Global.SE_DASH;                            // & dash
                Global.dataDemoLoaded = true;                                   // data has been loaded
            }
        } else {
            // Outside demo mode stored values are read first, and Global.userHasData then decides
            // between also loading the stored mail or zeroing the counters and saving them.
            SavePrefs.loadSavedData(getBaseContext());
            if (Global.userHasData) {
                SavePrefs.loadSavedUserMail(getBaseContext());
                Timber.d("LOAD-MAIL -> " + Global.user_mail);
                Timber.d("LOAD-UNITS -> " + Global.SE_UNITS);
                Timber.d("LOAD-DASH -> " + Global.SE_DASH);

            } else {
                // Before resetting values, save settings units & dash
                Global.tempSE_UNITS = Global.SE_UNITS;                          // save units
                Global.tempSE_DASH = Global.SE_DASH;                            // & dash

                // Reset values
                Timber.d("Main values: reset");
                // resetValues leaves SE_UNITS and SE_DASH untouched, so saveData writes the zeroed
                // counters together with the current units and dash.
                resetValues();

                // Save data
                SavePrefs.saveData(getBaseContext());

                Timber.d("MAIL SAVED -> " + Global.user_mail);
            }
        }

        // Assign strings to the navigation ListView
        String Title[];
        // Nine titles whose order fixes drawer positions 0 to 8, which the switch in setUpButtons
        // relies on; moving an entry means moving its icon and its case too.
        Title = new String[]{getResources().getString(R.string.nav_title_menu), getResources()
                .getString(R.string.nav_title_settings), getResources().getString(R.string
                .nav_title_ride), getResources().getString(R.string.nav_title_total), getResources()
                .getString(R.string.nav_title_batteries), getResources().getString(R.string
                .nav_title_support), getResources().getString(R.string.nav_title_torrot),
                getResources().getString(R.string.nav_title_facebook), getResources().getString(R
                .string.nav_title_about)};

        // Assign Icons to the Navigation ListView
        TypedArray Icons = getResources().obtainTypedArray(R.array.nav_icons);

        ArrayList<item_nav> Nav = new ArrayList<>();
        // Index i pairs icon i of R.array.nav_icons with title i, so both must keep the same
        // order; the bound 8 gives exactly the nine titles.
        for (int i = 0; i <= 8; i++) {
            Nav.add(new item_nav(Icons.getResourceId(i, -1), Title[i]));
        }
        // Resource IDs are copied into item_nav objects before recycling, since the TypedArray
        // must not be read after recycle.
        Icons.recycle();

        NavAdapter = new NavigationAdapter(Main.this, Nav);
        NavList.setAdapter(NavAdapter);

        // Enable ActionBarDrawNavToggle
        drawerToggle = new ActionBarDrawerToggle(Main.this, NavDrawerLayout, R.string.ndopen, R
                .string.ndclose) {

            // Invoked once a drawer is closed
            public void onDrawerClosed(View view) {
                super.onDrawerClosed(view);

                // Invalidating makes the framework call onCreateOptionsMenu again each time the
                // drawer closes or opens.
                ActivityCompat.invalidateOptionsMenu(Main.this);
            }

            // Invoked once a drawer is opened
            public void onDrawerOpened(View drawerView) {
                super.onDrawerOpened(drawerView);
                ActivityCompat.invalidateOptionsMenu(Main.this);
            }
        };
        // The toggle needs slide events to animate the home icon; syncState in onPostCreate then
        // sets its starting state.
        NavDrawerLayout.addDrawerListener(drawerToggle);

        // Show action bar
        try {
            // getSupportActionBar returns null when the theme has no action bar; the catch turns
            // that into a printed stack trace instead of a crash.
            getSupportActionBar().setDisplayHomeAsUpEnabled(true);
            getSupportActionBar().setHomeButtonEnabled(true);
            getSupportActionBar().setElevation(0);
        } catch (NullPointerException npe) {
            npe.printStackTrace();
        }

        // Show custom title & logo in action bar
        setupActionBar();

        // Load first Fragment
        if (ismain) {
            // Only the first true flag is acted on and then cleared, so the choice is used once;
            // with all flags false nothing is loaded here.
            loadFM(fmN_Menu);
            ismain = false;
        } else if (isscandevices) {
            loadFM(fmN_Scan);
            isscandevices = false;
        } else if (isfmsettings) {
            loadFM(fmN_Settings);
            isfmsettings = false;
        } else if (isfmride) {
            loadFM(fmN_Ride);
            isfmride = false;
        }
    }

    /**
     * ClickListener that Load Fragments from navigation menu
     */
    private void setUpButtons() {
        NavList.setOnItemClickListener(new AdapterView.OnItemClickListener() {

            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position,
                                    long id) {

                Fragment fragment = null;
                boolean pass = true;

                // Positions follow the Title array: 0 to 5 build a fragment, while 6 to 8 open a
                // link or activity and set pass to false, so the transaction below runs only when
                // fragment was set.
                switch (position) {
                    case 0:
                        fragment = new FM_Menu();
                        break;
                    case 1:
                        // Settings always opens with SE_RESTRIP set to 125 km, the same value
                        // loadDefaults uses.
                        Global.SE_RESTRIP = "125 km";
                        fragment = new FM_Settings();
                        break;
                    case 2:
                        fragment = new FM_Ride();
                        break;
                    case 3:
                        fragment = new FM_Total();
                        break;
                    case 4:
                        fragment = new FM_Batteries();
                        break;
                    case 5:
                        fragment = new FM_Support();
                        break;
                    case 6:
                        actionTorrot();
                        pass = false;
                        break;
                    case 7:
                        actionFacebook();
                        pass = false;
                        break;
                    case 8:
                        actionAbout();
                        pass = false;
                        break;
                    default:
                        pass = false;
                        break;
                }
                if (pass) {
                    getSupportFragmentManager().beginTransaction()
                            .replace(R.id.ContenedorFrame, fragment).commit();
                    // update selected item and title, then close the drawer
                    NavList.setItemChecked(position, true);
                    // The bar is rebuilt after every swap; the clicked position, not item 0 as in
                    // loadFM, stays checked.
                    Main.this.setupActionBar();
                    NavDrawerLayout.closeDrawer(leftDrawer);
                }
            }
        });
    }

    // Set Custom action bar title & icon
    private void setupActionBar() {
        // Builds a fresh custom bar on every call: muvi_actionbar is inflated with no parent,
        // given the Global typefaces and installed left-aligned, replacing the previous custom
        // view. Without an action bar the install steps are skipped; a text view missing from the
        // layout raises a NullPointerException that the catch only prints.
        try {
            ActionBar mActionBar = getSupportActionBar();
            if (mActionBar != null) {
                mActionBar.setBackgroundDrawable(ContextCompat.getDrawable(getBaseContext(), R
                        .color.blue));
            }
            LayoutInflater mInflater = getLayoutInflater();
            View mCustomView = mInflater.inflate(R.layout.muvi_actionbar, null);
            final ActionBar.LayoutParams lp = new ActionBar.LayoutParams(ActionBar.LayoutParams
                    .WRAP_CONTENT, ActionBar.LayoutParams.MATCH_PARENT, Gravity.START);

            TextView txtTitle = mCustomView.findViewById(R.id.txt_abar_title);
            TextView txtPmuvi = mCustomView.findViewById(R.id.txt_abar_pm);
            TextView txtI = mCustomView.findViewById(R.id.txt_abar_i);

            txtTitle.setTypeface(Global.space_age);
            txtPmuvi.setTypeface(Global.arial_regular);
            txtI.setTypeface(Global.arial_regular);

            if (mActionBar != null) {
                mActionBar.setCustomView(mCustomView, lp);
                mActionBar.setDisplayShowCustomEnabled(true);
                mActionBar.setDisplayShowTitleEnabled(false);
            }
        } catch (NullPointerException npe) {
            npe.printStackTrace();
        }
    }

    // Loads demo values to show when no user is connected
    private void loadDefaults() {

        // SETTINGS: Main Settings values
        Global.SE_UNITS = "Km";
        // Demo values are strings ready for display, so formats such as the comma in 46,5 and
        // runtimes like 1h 35min are kept exactly as the screens show them.
        Global.SE_RESTRIP = "125 km";
        Global.SE_DASH = "Dashboard1";

        // RIDE: Main Ride values
        Global.RIDE_RUNTIME = "1h 35min";
        Global.RIDE_DISTANCE = "55";
        Global.RIDE_AVGSPEED = "35";
        Global.RIDE_MAXSPEED = "70";
        Global.RIDE_AVGENERGY = "40";
        Global.RIDE_ENERGYUSED = "1500";

        // TOTAL: Main Total values
        Global.TOTAL_RUNTIME = "120h 35min";
        Global.TOTAL_ODOMETER = "18000";
        Global.TOTAL_AVGSPEED = "25";
        Global.TOTAL_AVGENERGY = "35";
        Global.TOTAL_ENERGYUSED = "250";
        Global.TOTAL_SERVICEDUE = "2500";

        // BATTERY 1 Values
        Global.BAT1_SOC = "95";
        Global.BAT1_VOLTAGE = "46,5";
        Global.BAT1_CAPACITY = "15";
        Global.BAT1_ENERGY = "1100";
        Global.BAT1_CYCLES = "100";
        Global.BAT1_DAYS = "2";
        Global.BAT1_KM = "87";

        // BATTERY 2 Values
        Global.BAT2_SOC = "90";
        Global.BAT2_VOLTAGE = "41,2";
        Global.BAT2_CAPACITY = "12";
        Global.BAT2_ENERGY = "1200";
        Global.BAT2_CYCLES = "105";
        Global.BAT2_DAYS = "2";
        Global.BAT2_KM = "64";

        Timber.d("LOAD DEFAULTS -> DONE");
    }

    // Resets the ride, total and battery values to zero
    private void resetValues() {

        // RIDE: Main Ride values
        Global.RIDE_RUNTIME = "0h 0min";
        // Zeros use the same string shapes the screens display, such as 0h 0min for runtimes;
        // settings fields are not touched here.
        Global.RIDE_DISTANCE = "0";
        Global.RIDE_AVGSPEED = "0";
        Global.RIDE_MAXSPEED = "0";
        Global.RIDE_AVGENERGY = "0";
        Global.RIDE_ENERGYUSED = "0";

        // TOTAL: Main Total values
        Global.TOTAL_RUNTIME = "0h 0min";
        Global.TOTAL_ODOMETER = "0";
        Global.TOTAL_AVGSPEED = "0";
        Global.TOTAL_AVGENERGY = "0";
        Global.TOTAL_ENERGYUSED = "0";
        Global.TOTAL_SERVICEDUE = "0";

        // BATTERY 1 Values
        Global.BAT1_SOC = "0";
        Global.BAT1_VOLTAGE = "0";
        Global.BAT1_CAPACITY = "0";
        Global.BAT1_ENERGY = "0";
        Global.BAT1_CYCLES = "0";
        Global.BAT1_DAYS = "0";
        Global.BAT1_KM = "0";

        // BATTERY 2 Values
        Global.BAT2_SOC = "0";
        Global.BAT2_VOLTAGE = "0";
        Global.BAT2_CAPACITY = "0";
        Global.BAT2_ENERGY = "0";
        Global.BAT2_CYCLES = "0";
        Global.BAT2_DAYS = "0";
        Global.BAT2_KM = "0";
    }

    /**
     * Maps a name to a new fragment instance with a case-sensitive switch and commits it into
     * ContenedorFrame. Drawer item 0 is marked checked whatever the name, then the bar is rebuilt
     * and the drawer closed. Every caller passes one of the fmN_ constants.
     */
    private void loadFM(String mFM) {
        Fragment fragment = null;
        switch (mFM) {
            case fmN_Menu:
                fragment = new FM_Menu();
                break;
            case fmN_Confirm:
                fragment = new FM_Confirm();
                break;
            case fmN_Reset:
                fragment = new FM_Reset();
                break;
            case fmN_Units:
                fragment = new FM_Units();
                break;
            case fmN_Dash:
                fragment = new FM_Dash();
                break;
            case fmN_Warnings:
                fragment = new FM_Warnings();
                break;
            case fmN_Settings:
                fragment = new FM_Settings();
                break;
            case fmN_Ride:
                fragment = new FM_Ride();
                break;
            case fmN_Support:
                fragment = new FM_Support();
                break;
            case fmN_Scan:
                fragment = new FM_ScanDevices();
                break;
        }
        // Insert selected Fragment
        getSupportFragmentManager().beginTransaction().replace(R.id.ContenedorFrame, fragment)
                .commit();

        // Refresh current item & title, then close the drawer
        NavList.setItemChecked(0, true);
        setupActionBar();
        NavDrawerLayout.closeDrawer(leftDrawer);
    }

    // Called when opening APP WEB from Main Menu
    private void actionTorrot() {
        // ACTION_VIEW lets any installed app that handles the address open it; startActivity
        // throws ActivityNotFoundException when none does.
        Intent mIntent = new Intent(Intent.ACTION_VIEW);
        mIntent.setData(Uri.parse("http://vendor.example/"));
        startActivity(mIntent);
    }

    // Called when opening APP WEB [Facebook] from Main Menu
    private void actionFacebook() {
        Intent mIntent = new Intent(Intent.ACTION_VIEW);
        mIntent.setData(Uri.parse("https://www.facebook.com/examplevendor"));
        startActivity(mIntent);
    }

    // Called when opening ABOUT ACTIVITY from Main Menu
    private void actionAbout() {
        // NEW_TASK with CLEAR_TOP plus finish leaves About in place of this screen;
        // overridePendingTransition must follow startActivity for the fade to apply.
        Intent mIntent = new Intent(this, About.class);
        mIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP);
        startActivity(mIntent);
        overridePendingTransition(R.anim.fade_in, R.anim.fade_out);
        finish();
    }

    /** ===========================================
     *                   EVENTS
     * ===========================================*/

    // Handle action bar item clicks here
    @Override
    public boolean onOptionsItemSelected(MenuItem item) {

        // Activate the navigation drawer toggle
        if (drawerToggle.onOptionsItemSelected(item)) {
            // The toggle consumes the home-button tap and opens or closes the drawer itself.
            return true;
        }

        return super.onOptionsItemSelected(item);
    }

    @Override
    protected void onPostCreate(Bundle savedInstanceState) {
        super.onPostCreate(savedInstanceState);

        // Sync the toggle state after onRestoreInstanceState
        // has occurred
        drawerToggle.syncState();
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);

        // Pass any configuration change to the drawer toggle
        drawerToggle.onConfigurationChanged(newConfig);
    }

    @Override
    public void onBackPressed() {
        // Back is routed by name instead of popping a stack: with no back-stack entries
        // Global.loadFMParent is passed to tractarFragmentonBack, and with entries nothing
        // happens. super is never called, so the default of finishing the activity does not run
        // here.
        int fragments = getFragmentManager().getBackStackEntryCount();
        if (fragments == 0) {
            tractarFragmentonBack(Global.loadFMParent);
        }
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Returning true with nothing inflated shows an empty options menu; the bar holds only the
        // drawer toggle and the custom view.
        return true;
    }

    // Load Fragment in Container from Main Menu
    @Override
    public void onOptionMenuClickedListener(String pOption) {

        // An empty option only logs an error. Otherwise the string is first mapped to an index,
        // and then the index to an action.
        if (pOption.length() > 0) {
            // select correct option
            Fragment fragment = null;
            boolean pass = true;
            int ges = -1;

            // Global.MO_* must be compile-time constants to serve as case labels; an unknown
            // string keeps ges at -1, which reaches default and swaps nothing.
            switch (pOption) {
                case Global.MO_SETTINGS:
                    ges = 0;
                    break;
                case Global.MO_RIDE:
                    ges = 1;
                    break;
                case Global.MO_TOTAL:
                    ges = 2;
                    break;
                case Global.MO_BATTERIES:
                    ges = 3;
                    break;
                case Global.MO_SUPPORT:
                    ges = 4;
                    break;
                case Global.MO_TORROT:
                    ges = 5;
                    break;
                case Global.MO_FACEBOOK:
                    ges = 6;
                    break;
                case Global.MO_ABOUT:
                    ges = 7;
                    break;
            }

            // Indexes run one below drawer positions because the menu itself is not an option:
            // MO_RIDE gives 1 here but sits at drawer position 2. Cases 5 to 7 leave the screen
            // and clear pass.
            switch (ges) {
                case 0:
                    Global.SE_RESTRIP = "125 km";
                    fragment = new FM_Settings();
                    break;
                case 1:
                    fragment = new FM_Ride();
                    break;
                case 2:
                    fragment = new FM_Total();
                    break;
                case 3:
                    fragment = new FM_Batteries();
                    break;
                case 4:
                    fragment = new FM_Support();
                    break;
                case 5:
                    actionTorrot();
                    pass = false;
                    break;
                case 6:
                    actionFacebook();
                    pass = false;
                    break;
                case 7:
                    actionAbout();
                    pass = false;
                    break;
                default:
                    pass = false;
                    break;
            }

            if (pass) {
                // Insert the fragment by replacing any existing fragment
                getSupportFragmentManager().beginTransaction()
                        .replace(R.id.ContenedorFrame, fragment).commit();

                // Try to set title / Close the drawer
                setupActionBar();
                // Unlike the drawer path, no list item is marked checked here.
                NavDrawerLayout.closeDrawer(leftDrawer);
            }
        } else {
            // Show error log if sth was wrong
            Timber.d("ERROR -> INVALID OPTION!");
        }
    }

    @Override
    public void onConfirmClickedListener() {
        // Settings asks for its confirmation screen; back from Confirm returns to settings via
        // tractarFragmentonBack.
        loadFM(fmN_Confirm);
    }

    @Override
    public void onResetClickedListener() {
        // Ride asks for its reset screen; back from Reset returns to ride.
        loadFM(fmN_Reset);
    }

    @Override
    public void onListClicklistener(String mFM) {
        // Only exact matches on the two Global settings keys open units or dashboard; any other
        // key is ignored.
        switch (mFM) {
            case Global.SETTINGS_SETUNITS:
                loadFM(fmN_Units);
                break;
            case Global.SETTINGS_SETDASHBOARD:
                loadFM(fmN_Dash);
                break;
        }
    }

    @Override
    public void onSListClicklistener(String mFM) {
        // Unlike onListClicklistener, the support keys are compared ignoring case; an unmatched
        // key does nothing.
        if (mFM.equalsIgnoreCase(Global.SUPPORT_WARNINGS))
            loadFM(fmN_Warnings);
        else if (mFM.equalsIgnoreCase(Global.SUPPORT_SCAN))
            loadFM(fmN_Scan);
    }


    @Override
    public void onFragmentBackPressed(String fm) {
        // The two connection results hand over to Connection, compared ignoring case; every other
        // name goes to the case-sensitive back map.
        if (fm.equalsIgnoreCase("CON_Success")) {
            actionConSuccess();
        } else if (fm.equalsIgnoreCase("CON_Error")) {
            actionConError();
        } else {
            tractarFragmentonBack(fm);
        }
    }

    private void tractarFragmentonBack(String fm) {
        // Keys are matched case-sensitively, and a name not listed does nothing.
        switch (fm) {
            // Units, Dash and Confirm lead back to settings, Reset to ride and Warnings to
            // support, while settings, ride and support reload a fresh copy of themselves.
            case fmN_Units:
                loadFM(fmN_Settings);
                break;
            case "Dash":
                loadFM(fmN_Settings);
                break;
            case fmN_Confirm:
                loadFM(fmN_Settings);
                break;
            case fmN_Reset:
                loadFM(fmN_Ride);
                break;
            case fmN_Warnings:
                loadFM(fmN_Support);
                break;
            case fmN_Menu:
                // Back on the menu reloads it unless Global.isMenu is true; then the FM_Menu
                // refresh timer is stopped before the close popup starts. NEW_TASK is needed
                // because the intent starts from the base context, not from this activity.
                if (!Global.isMenu) {
                    loadFM(fmN_Menu);
                } else {
                    Timber.d(" PopUp Sortir, desconectar bluetooth!");
                    // Stops refreshTimer
                    FM_Menu.stopTimer();
                    // Show Confirmation PopUp
                    Intent i = new Intent(getBaseContext(), PU_Close.class);
                    i.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                    startActivity(i);
                }
                break;
            case fmN_Settings:
                loadFM(fmN_Settings);
                break;
            case fmN_Ride:
                loadFM(fmN_Ride);
                break;
            case fmN_Support:
                loadFM(fmN_Support);
                break;
        }
    }

    @Override
    public void onDeviceClickedListener() {
        // A picked device hands over to Connection with BF_CONNECTING in the bf extra; this
        // activity is finished, so the drawer screen is gone while Connection runs.
        Intent mIntent = new Intent(this, Connection.class);
        mIntent.putExtra("bf", Global.BF_CONNECTING);
        mIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP);
        startActivity(mIntent);
        overridePendingTransition(R.anim.fade_in, R.anim.fade_out);
        finish();
    }

    private void actionConSuccess() {
        // Same handoff as onDeviceClickedListener, differing only in the bf value; actionConError
        // below sends BF_ERROR the same way.
        Intent mIntent = new Intent(this, Connection.class);
        mIntent.putExtra("bf", Global.BF_SUCCESS);
        mIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP);
        startActivity(mIntent);
        overridePendingTransition(R.anim.fade_in, R.anim.fade_out);
        finish();
    }

    private void actionConError() {
        Intent mIntent = new Intent(this, Connection.class);
        mIntent.putExtra("bf", Global.BF_ERROR);
        mIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP);
        startActivity(mIntent);
        overridePendingTransition(R.anim.fade_in, R.anim.fade_out);
        finish();
    }
}
