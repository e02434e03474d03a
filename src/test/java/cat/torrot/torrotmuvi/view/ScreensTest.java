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
import android.support.v4.app.Fragment;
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

    private final AppDriver app = new AppDriver();

    @After
    public void tearDown() {
        app.stopServices();
    }

    /** A fresh start reaches Login; its Demo button opens Main. */
    private void demo() {
        app.launch(Splash.class, new Intent(Intent.ACTION_MAIN)).run(3000);
        click(R.id.RLLogin_btn_demo);
    }

    /** A logged-in start without a motorbike: Main on the scan screen. */
    private void loggedIn() {
        SavePrefs.saveStatus(app.app);
        app.launch(Splash.class, new Intent(Intent.ACTION_MAIN)).run(3000);
    }

    private Fragment screen() {
        return app.current(Main.class).getSupportFragmentManager().findFragmentById(R.id.ContenedorFrame);
    }

    private void click(int id) {
        app.current().findViewById(id).performClick();
        app.run(100);
    }

    private void back() {
        app.current().onBackPressed();
        app.run(100);
    }

    private ListView list(int id) {
        return app.current().findViewById(id);
    }

    private String row(int list, int position, int text) {
        ListView l = list(list);
        return ((TextView) l.getAdapter().getView(position, null, l).findViewById(text)).getText().toString();
    }

    private void tapRow(int list, int position) {
        ListView l = list(list);
        l.performItemClick(l.getAdapter().getView(position, null, l), position, position);
        app.run(100);
    }

    private String text(int id) {
        return ((TextView) app.current().findViewById(id)).getText().toString();
    }

    @Test
    public void demoShowsItsValuesAndWritesNothing() {
        demo();
        assertTrue(Global.isDemo);
        assertTrue(screen() instanceof FM_Menu);
        app.screenshot("demo-menu");
        click(R.id.btn_ride);
        app.screenshot("demo-ride");
        assertEquals("55 km", row(R.id.Ride_listview, 1, R.id.txt_value_item_single));
        click(R.id.Ride_btn_reset);
        assertTrue(screen() instanceof FM_Ride);
        back();
        click(R.id.btn_total);
        assertEquals("18000 km", row(R.id.Total_listview, 1, R.id.txt_value_item_single));
        app.screenshot("demo-total");
        back();
        click(R.id.btn_batteries);
        assertEquals("95%", row(R.id.Batteries_listview, 0, R.id.txt_value_first));
        app.screenshot("demo-batteries");
        assertEquals("41,2V", row(R.id.Batteries_listview, 1, R.id.txt_value_second));
        back();
        click(R.id.btn_support);
        tapRow(R.id.Support_listview, 3);
        assertEquals(2, list(R.id.ScanDevices_listview).getAdapter().getCount());
        app.screenshot("demo-scan");
        assertEquals("BTdevice 2", row(R.id.ScanDevices_listview, 1, R.id.txtnameSD));
        back();
        tapRow(R.id.Support_listview, 2);
        assertEquals(2, list(R.id.Warnings_listview).getAdapter().getCount());
        app.screenshot("demo-warnings");
        assertEquals("A1234", row(R.id.Warnings_listview, 0, R.id.txterrorWarning));
        back();
        back();
        click(R.id.btn_settings);
        tapRow(R.id.Settings_listview, 0);
        tapRow(R.id.Units_listview, 1);
        back();
        click(R.id.Settings_btn_confirm);
        assertTrue(screen() instanceof FM_Settings);
    }

    @Test
    public void drawerMenuButtonsAndBackNavigate() {
        loggedIn();
        ListView drawer = app.current().findViewById(R.id.menuIzq);
        assertEquals(9, drawer.getAdapter().getCount());
        Class<?>[] screens = {FM_Menu.class, FM_Settings.class, FM_Ride.class, FM_Total.class, FM_Batteries.class, FM_Support.class};
        for (int i = 0; i < screens.length; i++) {
            tapRow(R.id.menuIzq, i);
            assertEquals(screens[i], screen().getClass());
        }
        tapRow(R.id.menuIzq, 6);
        assertEquals("http://vendor.example/", lastOutside().getDataString());
        tapRow(R.id.menuIzq, 7);
        assertEquals(Intent.ACTION_VIEW, lastOutside().getAction());
        assertTrue(lastOutside().getDataString().startsWith("https://www.facebook.com/"));
        tapRow(R.id.menuIzq, 8);
        assertTrue(app.current() instanceof About);
        click(R.id.About_btn_back);

        int[] buttons = {R.id.btn_settings, R.id.btn_ride, R.id.btn_total, R.id.btn_batteries, R.id.btn_support};
        for (int i = 0; i < buttons.length; i++) {
            click(buttons[i]);
            assertEquals(screens[i + 1], screen().getClass());
            back();
            assertTrue(screen() instanceof FM_Menu);
        }
        int links = app.outside.size();
        click(R.id.btn_torrotsite);
        assertEquals("http://vendor.example/", lastOutside().getDataString());
        click(R.id.btn_facebook);
        assertEquals(links + 2, app.outside.size());
        click(R.id.btn_about);
        assertTrue(app.current() instanceof About);
        back();

        click(R.id.btn_settings);
        tapRow(R.id.Settings_listview, 2);
        back();
        assertTrue(screen() instanceof FM_Settings);
        tapRow(R.id.Settings_listview, 0);
        tapRow(R.id.Units_listview, 1);
        back();
        assertTrue(screen() instanceof FM_Settings);
        click(R.id.Settings_btn_confirm);
        assertTrue(screen() instanceof FM_Confirm);
        back();
        assertTrue(screen() instanceof FM_Settings);
        back();
        click(R.id.btn_ride);
        click(R.id.Ride_btn_reset);
        assertTrue(screen() instanceof FM_Reset);
        back();
        assertTrue(screen() instanceof FM_Ride);
        back();
        click(R.id.btn_support);
        tapRow(R.id.Support_listview, 2);
        back();
        assertTrue(screen() instanceof FM_Support);
        tapRow(R.id.Support_listview, 3);
        back();
        assertTrue(screen() instanceof FM_Support);
        back();
        assertTrue(screen() instanceof FM_Menu);
        back();
        assertTrue(app.current() instanceof PU_Close);
    }

    private Intent lastOutside() {
        return app.outside.get(app.outside.size() - 1);
    }

    @Test
    public void settingsChoicesStayPendingUntilConfirmed() {
        TimeZone zone = TimeZone.getDefault();
        TimeZone.setDefault(TimeZone.getTimeZone("UTC"));
        try {
            loggedIn();
            tapRow(R.id.menuIzq, 1);
            assertEquals(View.INVISIBLE, app.current().findViewById(R.id.Settings_btn_confirm).getVisibility());
            tapRow(R.id.Settings_listview, 0);
            assertTrue(screen() instanceof FM_Units);
            tapRow(R.id.Units_listview, 1);
            app.screenshot("units");
            assertEquals(R.drawable.state_selected, ((item_units) list(R.id.Units_listview).getAdapter().getItem(1)).getState_icon());
            assertEquals(R.drawable.state_unselected, ((item_units) list(R.id.Units_listview).getAdapter().getItem(0)).getState_icon());
            click(R.id.Units_btn_back);
            assertEquals(View.VISIBLE, app.current().findViewById(R.id.Settings_btn_confirm).getVisibility());
            assertEquals("Miles", row(R.id.Settings_listview, 0, R.id.txt_value_item_single));
            tapRow(R.id.Settings_listview, 2);
            assertTrue(screen() instanceof FM_Dash);
            tapRow(R.id.Dash_listview, 2);
            app.screenshot("dash");
            assertEquals(R.drawable.frame_selected, ((item_dash) list(R.id.Dash_listview).getAdapter().getItem(2)).getFrame_state());
            click(R.id.Dash_btn_back);
            assertEquals("Dashboard3", row(R.id.Settings_listview, 2, R.id.txt_value_item_single));
            assertEquals("Km", Global.SE_UNITS);

            ListView settings = list(R.id.Settings_listview);
            settings.getAdapter().getView(1, null, settings).findViewById(R.id.btnHourAuto).performClick();
            assertTrue(Global.BLE_SE_Sync);
            assertTrue(Math.abs(Global.BLE_SE_TIME - System.currentTimeMillis() / 1000) < 5);
            settings.getAdapter().getView(1, null, settings).findViewById(R.id.btnHourManual).performClick();
            app.run(100);
            TimePickerDialog picker = (TimePickerDialog) ShadowDialog.getLatestDialog();
            picker.updateTime(7, 30);
            picker.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
            assertEquals("7:30", Global.SE_TIME);
            app.screenshot("settings");
            assertEquals(7 * 3600 + 30 * 60, Global.BLE_SE_TIME % 86400);

            click(R.id.Settings_btn_confirm);
            assertTrue(screen() instanceof FM_Confirm);
            app.screenshot("confirm");
            click(R.id.Confirm_btn_cancel);
            assertTrue(screen() instanceof FM_Settings);
            assertFalse(Global.canvisSettings);
            assertEquals(View.INVISIBLE, app.current().findViewById(R.id.Settings_btn_confirm).getVisibility());
            assertEquals("Km", row(R.id.Settings_listview, 0, R.id.txt_value_item_single));
        } finally {
            TimeZone.setDefault(zone);
        }
    }

    @Test
    public void supportOpensItsLinkAndScreens() {
        loggedIn();
        tapRow(R.id.menuIzq, 5);
        tapRow(R.id.Support_listview, 0);
        assertEquals("http://support.example/es/contacto", lastOutside().getDataString());
        app.screenshot("support");
        tapRow(R.id.Support_listview, 1);
        assertTrue(screen() instanceof FM_Support);
        tapRow(R.id.Support_listview, 2);
        assertTrue(screen() instanceof FM_Warnings);
        click(R.id.Warnings_btn_back);
        tapRow(R.id.Support_listview, 3);
        assertTrue(screen() instanceof FM_ScanDevices);
    }

    @Test
    public void aboutShowsVersionAndYear() {
        demo();
        click(R.id.btn_about);
        assertEquals("1.3.4", text(R.id.txt_about_numv));
        app.screenshot("about");
        assertEquals(java.util.Calendar.getInstance().get(java.util.Calendar.YEAR) + " © ", text(R.id.txt_ai_year));
        click(R.id.About_btn_back);
        assertTrue(app.current() instanceof Main);
    }

    @Test
    public void closePopupCancelsOrStopsEverything() throws Exception {
        loggedIn();
        tapRow(R.id.menuIzq, 0);
        back();
        assertTrue(app.current() instanceof PU_Close);
        app.screenshot("close");
        click(R.id.Close_btn_cancel);
        assertTrue(app.current() instanceof Main);
        assertFalse(BluetoothScanService.stopScanService);

        back();
        // Checked before anything else runs: the process is gone on a device after this click.
        app.current().findViewById(R.id.Close_btn_apply).performClick();
        assertTrue(BluetoothScanService.stopScanService);
        assertTrue(BluetoothService.stopBLEService);
        Field timer = FM_Menu.class.getDeclaredField("timerRefresh");
        timer.setAccessible(true);
        assertNull(timer.get(null));
        assertTrue(ShadowProcess.wasKilled(android.os.Process.myPid()));
    }

    @Test
    public void birthdayPickersCopyOnlyOnApply() {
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
        pick(day, 7);
        pick(month, 11);
        pick(year, 55);
        back();
        assertTrue(app.current() instanceof Signup);
        assertEquals("", Global.birth_day);

        app.launch(SetBirthday.class, new Intent(app.app, SetBirthday.class));
        click(R.id.Birth_btn_cancel);
        assertEquals("", Global.birth_day);
        app.launch(SetBirthday.class, new Intent(app.app, SetBirthday.class));
        click(R.id.Birth_btn_apply);
        assertTrue(app.current() instanceof Signup);
        assertEquals("8", Global.birth_day);
        assertEquals(app.app.getString(R.string.month_title_12), Global.birth_month);
        assertEquals("1990", Global.birth_year);
        assertEquals(55, Global.pbirth_year);
    }

    private static void pick(NumberPicker picker, int value) {
        int old = picker.getValue();
        picker.setValue(value);
        shadowOf(picker).getOnValueChangeListener().onValueChange(picker, old, value);
    }
}
