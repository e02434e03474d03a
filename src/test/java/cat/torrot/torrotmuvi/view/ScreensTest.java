/*
 * Robolectric tests drive the app through an AppDriver from either a demo start or a logged-in
 * start. They tap drawer rows, buttons and list rows, then check which activity or fragment is
 * shown, the text in list rows and the static Global fields the screens write. Each test gets its
 * own driver, and tearDown stops whatever services it started. The settings test pins the default
 * time zone to UTC and restores it in finally. The close test reads a private static field of
 * FM_Menu by reflection.
 */
package cat.torrot.torrotmuvi.view;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.TimePickerDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.view.View;
import android.widget.ListView;
import android.widget.NumberPicker;
import android.widget.TextView;

import cat.torrot.torrotmuvi.AppDriver;
import cat.torrot.torrotmuvi.R;
import cat.torrot.torrotmuvi.global.Global;
import cat.torrot.torrotmuvi.global.SavePrefs;
import cat.torrot.torrotmuvi.model.item_dash;
import cat.torrot.torrotmuvi.model.item_units;
import cat.torrot.torrotmuvi.services.BluetoothScanService;
import cat.torrot.torrotmuvi.services.BluetoothService;
import cat.torrot.torrotmuvi.view.fragments.FM_Batteries;
import cat.torrot.torrotmuvi.view.fragments.FM_Menu;
import cat.torrot.torrotmuvi.view.fragments.FM_Total;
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
import cat.torrot.torrotmuvi.view.signup.SetBirthday;

import java.lang.reflect.Field;
import java.util.TimeZone;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowProcess;

/** Main's screens and navigation, the demo, support, about, the close popup and the birthday. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class ScreensTest {

    /**
     * JUnit creates a new test instance for each method, so every test starts with its own driver.
     * The tests read the launched screens, the started services and the outside intents through
     * this driver.
     */
    private final AppDriver app = new AppDriver();

    @After
    public void tearDown() {
        // Stops the services a test started so they do not keep running into the next test.
        app.stopServices();
    }

    /** A fresh start reaches Login; its Demo button opens Main. */
    private void demo() {
        app.launch(Splash.class, new Intent(Intent.ACTION_MAIN)).run(3000);
        app.click(R.id.RLLogin_btn_demo);
    }

    /** A logged-in start without a motorbike: Main on the scan screen. */
    private void loggedIn() {
        // A saved status makes Splash skip Login, and with no saved address Main opens on the scan
        // screen, as SplashTest.statusWithoutAddressOpensScan also checks.
        SavePrefs.saveStatus(app.app);
        app.launch(Splash.class, new Intent(Intent.ACTION_MAIN)).run(3000);
    }

    /**
     * Reads the text of a TextView in the current activity. An id that is missing gives null from
     * findViewById and so a NullPointerException, and a non-TextView id gives a
     * ClassCastException.
     */
    private String text(int id) {
        return ((TextView) app.current().findViewById(id)).getText().toString();
    }

    @Test
    public void demoShowsItsValuesAndWritesNothing() {
        demo();
        assertTrue(Global.isDemo);
        assertTrue(app.screen() instanceof FM_Menu);
        app.screenshot("demo-menu");
        app.click(R.id.btn_ride);
        app.screenshot("demo-ride");
        // Demo values are compared as exact strings, units and the decimal comma (41,2V) included.
        assertEquals("55 km", app.row(R.id.Ride_listview, 1, R.id.txt_value_item_single));
        // In demo mode Reset leaves FM_Ride on screen, whereas a logged-in start opens FM_Reset.
        // This, together with the Settings confirm at the end, is how the test shows that the demo
        // writes nothing.
        app.click(R.id.Ride_btn_reset);
        assertTrue(app.screen() instanceof FM_Ride);
        app.back();
        app.click(R.id.btn_total);
        assertEquals("18000 km", app.row(R.id.Total_listview, 1, R.id.txt_value_item_single));
        app.screenshot("demo-total");
        app.back();
        app.click(R.id.btn_batteries);
        assertEquals("95%", app.row(R.id.Batteries_listview, 0, R.id.txt_value_first));
        app.screenshot("demo-batteries");
        assertEquals("41,2V", app.row(R.id.Batteries_listview, 1, R.id.txt_value_second));
        app.back();
        app.click(R.id.btn_support);
        // Support row 3 is the scan screen and row 2 the warnings, and each shows two demo
        // entries.
        app.tapRow(R.id.Support_listview, 3);
        assertEquals(2, app.list(R.id.ScanDevices_listview).getAdapter().getCount());
        app.screenshot("demo-scan");
        assertEquals("BTdevice 2", app.row(R.id.ScanDevices_listview, 1, R.id.txtnameSD));
        app.back();
        app.tapRow(R.id.Support_listview, 2);
        assertEquals(2, app.list(R.id.Warnings_listview).getAdapter().getCount());
        app.screenshot("demo-warnings");
        assertEquals("A1234", app.row(R.id.Warnings_listview, 0, R.id.txterrorWarning));
        app.back();
        // Two backs are needed, from warnings to support and then from support to the menu.
        app.back();
        app.click(R.id.btn_settings);
        app.tapRow(R.id.Settings_listview, 0);
        app.tapRow(R.id.Units_listview, 1);
        app.back();
        // In demo mode, Confirm after a unit choice stays on FM_Settings, where a logged-in run
        // moves to FM_Confirm.
        app.click(R.id.Settings_btn_confirm);
        assertTrue(app.screen() instanceof FM_Settings);
    }

    @Test
    public void drawerMenuButtonsAndBackNavigate() {
        loggedIn();
        ListView drawer = app.current().findViewById(R.id.menuIzq);
        // The drawer has nine rows. Rows 0 to 5 open the screens in the order of the array below,
        // rows 6 and 7 send intents out of the app, and row 8 opens About.
        assertEquals(9, drawer.getAdapter().getCount());
        Class<?>[] screens = {FM_Menu.class, FM_Settings.class, FM_Ride.class, FM_Total.class, FM_Batteries.class, FM_Support.class};
        for (int i = 0; i < screens.length; i++) {
            app.tapRow(R.id.menuIzq, i);
            assertEquals(screens[i], app.screen().getClass());
        }
        app.tapRow(R.id.menuIzq, 6);
        assertEquals("http://vendor.example/", lastOutside().getDataString());
        app.tapRow(R.id.menuIzq, 7);
        assertEquals(Intent.ACTION_VIEW, lastOutside().getAction());
        assertTrue(lastOutside().getDataString().startsWith("https://www.facebook.com/"));
        app.tapRow(R.id.menuIzq, 8);
        assertTrue(app.current() instanceof About);
        app.click(R.id.About_btn_back);

        // The buttons start at Settings, so button i maps to screens[i + 1]. Each back returns to
        // FM_Menu.
        int[] buttons = {R.id.btn_settings, R.id.btn_ride, R.id.btn_total, R.id.btn_batteries, R.id.btn_support};
        for (int i = 0; i < buttons.length; i++) {
            app.click(buttons[i]);
            assertEquals(screens[i + 1], app.screen().getClass());
            app.back();
            assertTrue(app.screen() instanceof FM_Menu);
        }
        // Counting before the two link buttons shows that each click adds exactly one outside
        // intent.
        int links = app.outside.size();
        app.click(R.id.btn_torrotsite);
        assertEquals("http://vendor.example/", lastOutside().getDataString());
        app.click(R.id.btn_facebook);
        assertEquals(links + 2, app.outside.size());
        app.click(R.id.btn_about);
        assertTrue(app.current() instanceof About);
        app.back();

        // Each sub-screen reached from Settings, Ride or Support returns to its parent on back,
        // even after a pending choice.
        app.click(R.id.btn_settings);
        app.tapRow(R.id.Settings_listview, 2);
        app.back();
        assertTrue(app.screen() instanceof FM_Settings);
        app.tapRow(R.id.Settings_listview, 0);
        app.tapRow(R.id.Units_listview, 1);
        app.back();
        assertTrue(app.screen() instanceof FM_Settings);
        app.click(R.id.Settings_btn_confirm);
        assertTrue(app.screen() instanceof FM_Confirm);
        app.back();
        assertTrue(app.screen() instanceof FM_Settings);
        app.back();
        app.click(R.id.btn_ride);
        app.click(R.id.Ride_btn_reset);
        assertTrue(app.screen() instanceof FM_Reset);
        app.back();
        assertTrue(app.screen() instanceof FM_Ride);
        app.back();
        app.click(R.id.btn_support);
        app.tapRow(R.id.Support_listview, 2);
        app.back();
        assertTrue(app.screen() instanceof FM_Support);
        app.tapRow(R.id.Support_listview, 3);
        app.back();
        assertTrue(app.screen() instanceof FM_Support);
        app.back();
        assertTrue(app.screen() instanceof FM_Menu);
        // Back on FM_Menu opens the close popup instead of leaving Main.
        app.back();
        assertTrue(app.current() instanceof PU_Close);
    }

    /**
     * Returns the last intent sent out of the app. An empty list makes get(-1) throw
     * IndexOutOfBoundsException.
     */
    private Intent lastOutside() {
        return app.outside.get(app.outside.size() - 1);
    }

    @Test
    public void settingsChoicesStayPendingUntilConfirmed() {
        // The check on BLE_SE_TIME % 86400 reads seconds since midnight in UTC, so UTC is set for
        // the picked 7:30 to come out as 27000. The finally block puts the JVM's zone back for
        // other tests.
        TimeZone zone = TimeZone.getDefault();
        TimeZone.setDefault(TimeZone.getTimeZone("UTC"));
        try {
            loggedIn();
            app.tapRow(R.id.menuIzq, 1);
            // The confirm button stays invisible until a choice is pending.
            assertEquals(View.INVISIBLE, app.current().findViewById(R.id.Settings_btn_confirm).getVisibility());
            app.tapRow(R.id.Settings_listview, 0);
            assertTrue(app.screen() instanceof FM_Units);
            app.tapRow(R.id.Units_listview, 1);
            app.screenshot("units");
            // Picking row 1 marks it selected and clears row 0. Both are read from the adapter's
            // items, not from the drawn views.
            assertEquals(R.drawable.state_selected, ((item_units) app.list(R.id.Units_listview).getAdapter().getItem(1)).getState_icon());
            assertEquals(R.drawable.state_unselected, ((item_units) app.list(R.id.Units_listview).getAdapter().getItem(0)).getState_icon());
            app.click(R.id.Units_btn_back);
            assertEquals(View.VISIBLE, app.current().findViewById(R.id.Settings_btn_confirm).getVisibility());
            assertEquals("Miles", app.row(R.id.Settings_listview, 0, R.id.txt_value_item_single));
            app.tapRow(R.id.Settings_listview, 2);
            assertTrue(app.screen() instanceof FM_Dash);
            app.tapRow(R.id.Dash_listview, 2);
            app.screenshot("dash");
            assertEquals(R.drawable.frame_selected, ((item_dash) app.list(R.id.Dash_listview).getAdapter().getItem(2)).getFrame_state());
            app.click(R.id.Dash_btn_back);
            assertEquals("Dashboard3", app.row(R.id.Settings_listview, 2, R.id.txt_value_item_single));
            // The list already shows Miles while Global.SE_UNITS is still Km, because the choice
            // waits for confirmation.
            assertEquals("Km", Global.SE_UNITS);

            ListView settings = app.list(R.id.Settings_listview);
            // Row 1 holds the hour buttons. getView with a null convertView builds a fresh row,
            // and its buttons are clicked directly.
            settings.getAdapter().getView(1, null, settings).findViewById(R.id.btnHourAuto).performClick();
            assertTrue(Global.BLE_SE_Sync);
            // Auto sync stores the current time in seconds. It is compared with
            // System.currentTimeMillis() / 1000 within 5 s to allow for run time.
            assertTrue(Math.abs(Global.BLE_SE_TIME - System.currentTimeMillis() / 1000) < 5);
            settings.getAdapter().getView(1, null, settings).findViewById(R.id.btnHourManual).performClick();
            // run(100) lets the dialog opened by the manual button appear before
            // ShadowDialog.getLatestDialog() fetches it.
            app.run(100);
            TimePickerDialog picker = (TimePickerDialog) ShadowDialog.getLatestDialog();
            picker.updateTime(7, 30);
            picker.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
            // Seven hours thirty is kept as "7:30", with no leading zero on the hour.
            assertEquals("7:30", Global.SE_TIME);
            app.screenshot("settings");
            app.tapRow(R.id.Settings_listview, 0);
            app.click(R.id.Units_btn_back);
            // Row 1 is read after a round trip through Units, once Settings is shown again.
            assertEquals("7:30", app.row(R.id.Settings_listview, 1, R.id.txt_value_item_single));
            // 7 * 3600 + 30 * 60 = 27000 seconds past midnight. The modulo drops the whole days of
            // the stored epoch seconds.
            assertEquals(7 * 3600 + 30 * 60, Global.BLE_SE_TIME % 86400);

            app.click(R.id.Settings_btn_confirm);
            assertTrue(app.screen() instanceof FM_Confirm);
            app.screenshot("confirm");
            // Cancel on FM_Confirm returns to Settings, clears canvisSettings, hides the confirm
            // button again and puts the units back to Km, so none of the choices above stay.
            app.click(R.id.Confirm_btn_cancel);
            assertTrue(app.screen() instanceof FM_Settings);
            assertFalse(Global.canvisSettings);
            assertEquals(View.INVISIBLE, app.current().findViewById(R.id.Settings_btn_confirm).getVisibility());
            assertEquals("Km", app.row(R.id.Settings_listview, 0, R.id.txt_value_item_single));
        } finally {
            TimeZone.setDefault(zone);
        }
    }

    @Test
    public void supportOpensItsLinkAndScreens() {
        loggedIn();
        app.tapRow(R.id.menuIzq, 5);
        // Row 0 sends the contact page out as an intent, and row 1 leaves FM_Support on screen.
        app.tapRow(R.id.Support_listview, 0);
        assertEquals("http://support.example/es/contacto", lastOutside().getDataString());
        app.screenshot("support");
        app.tapRow(R.id.Support_listview, 1);
        assertTrue(app.screen() instanceof FM_Support);
        app.tapRow(R.id.Support_listview, 2);
        assertTrue(app.screen() instanceof FM_Warnings);
        app.click(R.id.Warnings_btn_back);
        app.tapRow(R.id.Support_listview, 3);
        assertTrue(app.screen() instanceof FM_ScanDevices);
    }

    @Test
    public void aboutShowsVersionAndYear() {
        demo();
        app.click(R.id.btn_about);
        // The version text and the year are compared as exact strings, and the year is followed by
        // " © ".
        assertEquals("1.3.4", text(R.id.txt_about_numv));
        app.screenshot("about");
        assertEquals(java.util.Calendar.getInstance().get(java.util.Calendar.YEAR) + " © ", text(R.id.txt_ai_year));
        app.click(R.id.About_btn_back);
        assertTrue(app.current() instanceof Main);
    }

    @Test
    public void closePopupCancelsOrStopsEverything() throws Exception {
        loggedIn();
        // Drawer row 0 puts FM_Menu on screen, so that back opens the close popup.
        app.tapRow(R.id.menuIzq, 0);
        app.back();
        assertTrue(app.current() instanceof PU_Close);
        app.screenshot("close");
        app.click(R.id.Close_btn_cancel);
        assertTrue(app.current() instanceof Main);
        // Cancel returns to Main, and the scan service's stop flag stays false.
        assertFalse(BluetoothScanService.stopScanService);

        app.back();
        // Checked before anything else runs: the process is gone on a device after this click.
        app.current().findViewById(R.id.Close_btn_apply).performClick();
        // Apply sets both services' stop flags and clears FM_Menu's static timerRefresh, which is
        // read by reflection with a null target because it is static. It also kills the process,
        // which Robolectric's ShadowProcess records instead of ending the JVM.
        assertTrue(BluetoothScanService.stopScanService);
        assertTrue(BluetoothService.stopBLEService);
        Field timer = FM_Menu.class.getDeclaredField("timerRefresh");
        timer.setAccessible(true);
        assertNull(timer.get(null));
        assertTrue(ShadowProcess.wasKilled(android.os.Process.myPid()));
    }

    @Test
    public void birthdayPickersCopyOnlyOnApply() {
        // Seeds the picker positions SetBirthday starts from and empties birth_day, so any text
        // written later shows up.
        Global.pbirth_day = 4;
        Global.pbirth_month = 2;
        Global.pbirth_year = 50;
        Global.birth_day = "";
        app.launch(SetBirthday.class, new Intent(app.app, SetBirthday.class));
        Activity birthday = app.current();
        NumberPicker day = birthday.findViewById(R.id.NPbday);
        NumberPicker month = birthday.findViewById(R.id.NPbmonth);
        NumberPicker year = birthday.findViewById(R.id.NPbyear);
        assertEquals(4, day.getValue());
        app.screenshot("birthday");
        assertEquals(2, month.getValue());
        assertEquals(50, year.getValue());
        // Picking moves the pickers, yet back afterwards leaves birth_day empty: leaving without
        // Apply copies nothing.
        pick(day, 7);
        pick(month, 11);
        pick(year, 55);
        app.back();
        assertTrue(app.current() instanceof Signup);
        assertEquals("", Global.birth_day);

        app.launch(SetBirthday.class, new Intent(app.app, SetBirthday.class));
        // Cancel also leaves birth_day empty. The third launch starts from the positions picked in
        // the first, and Apply turns day 7 and month 11 into "8" and the twelfth month title.
        app.click(R.id.Birth_btn_cancel);
        assertEquals("", Global.birth_day);
        app.launch(SetBirthday.class, new Intent(app.app, SetBirthday.class));
        app.click(R.id.Birth_btn_apply);
        assertTrue(app.current() instanceof Signup);
        assertEquals("8", Global.birth_day);
        assertEquals(app.app.getString(R.string.month_title_12), Global.birth_month);
        assertEquals("1990", Global.birth_year);
        assertEquals(55, Global.pbirth_year);
    }

    /**
     * NumberPicker.setValue does not call the OnValueChangeListener. The listener held by the
     * Robolectric shadow is therefore called by hand with the old and new values, as a user scroll
     * would.
     */
    private static void pick(NumberPicker picker, int value) {
        int old = picker.getValue();
        picker.setValue(value);
        shadowOf(picker).getOnValueChangeListener().onValueChange(picker, old, value);
    }
}
