/*
 * Runs the app end to end with the motorbike's Bluetooth side played by Motorbike and the
 * activities and services followed by AppDriver. Each test starts from Splash with a saved login
 * and, when asked, a saved address. It then reaches Connection, lets the bike answer and moves on
 * to Main. From there it walks the screens, checking the Global values the service parsed, the
 * rows the adapters build and the bytes written to the GATT. tearDown stops the service loops
 * after every test, so their threads cannot run on into the next one.
 */
package cat.torrot.torrotmuvi.services;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothGatt;
import android.bluetooth.BluetoothGattCallback;
import android.bluetooth.BluetoothGattCharacteristic;
import android.content.Intent;
import android.view.View;
import android.widget.ListView;

import cat.torrot.torrotmuvi.AppDriver;
import cat.torrot.torrotmuvi.Motorbike;
import cat.torrot.torrotmuvi.R;
import cat.torrot.torrotmuvi.global.Global;
import cat.torrot.torrotmuvi.global.SavePrefs;
import cat.torrot.torrotmuvi.view.Connection;
import cat.torrot.torrotmuvi.view.Main;
import cat.torrot.torrotmuvi.view.Splash;
import cat.torrot.torrotmuvi.view.fragments.FM_Menu;
import cat.torrot.torrotmuvi.view.fragments.ride.FM_Reset;
import cat.torrot.torrotmuvi.view.fragments.settings.FM_Confirm;
import cat.torrot.torrotmuvi.view.fragments.settings.FM_Settings;
import cat.torrot.torrotmuvi.view.fragments.settings.FM_Units;
import cat.torrot.torrotmuvi.view.fragments.support.FM_ScanDevices;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowToast;

/** The Bluetooth jobs, with the motorbike played through Robolectric's Bluetooth shadows. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class BluetoothJobsTest {

    /**
     * Building the driver resets the static Global flags, giving each test the state of a fresh
     * process.
     */
    private final AppDriver app = new AppDriver();
    private Motorbike bike;

    @After
    public void tearDown() {
        // The Bluetooth and scan services loop on their own threads; they must be stopped or they
        // keep reading Global after the test ends.
        app.stopServices();
    }

    /** A logged-in start; with the motorbike's address saved when address is true. */
    private void start(boolean address) {
        // The Motorbike is built before Splash runs, so the device is already bonded when the app
        // looks for it.
        bike = new Motorbike(app.app);
        Global.user_mail = "rider@mail.com";
        SavePrefs.saveStatus(app.app);
        Global.BLE_ADDRESS = address ? Motorbike.ADDRESS : "";
        SavePrefs.setAddress(app.app);
        // 3000 ms of app time carries Splash through its delays to the next screen.
        app.launch(Splash.class, new Intent(Intent.ACTION_MAIN)).run(3000);
    }

    /** Splash, Connection with the motorbike answering, then Main's menu. */
    private Main connectedMain() {
        start(true);
        assertTrue(app.current() instanceof Connection);
        // Answers the first GATT connection the app opens; it fails if BLE_CONNECTED is not set
        // within 5 s.
        assertTrue(bike.connect(app, 1));
        // Gives Connection enough app time to move on to Main.
        app.run(6500);
        return app.current(Main.class);
    }

    private void assertPanel(int id) {
        assertEquals(View.VISIBLE, app.current().findViewById(id).getVisibility());
    }

    @Test
    public void scanListsFoundDevicesAndTapConnects() {
        // With no saved address the app goes to the scan screen instead of Connection.
        start(false);
        assertTrue(app.screen() instanceof FM_ScanDevices);
        // A non-null device list shows the scan service has started before the scan button is
        // pressed.
        assertTrue(app.waitFor(() -> BluetoothScanService.devices != null, 3000));
        app.click(R.id.Btn_StartScan);
        // The service clears Global.startScan once it has taken the request, so the broadcasts
        // below arrive while it is scanning.
        assertTrue(app.waitFor(() -> !Global.startScan, 3000));
        BluetoothDevice other = BluetoothAdapter.getDefaultAdapter().getRemoteDevice("66:77:88:99:AA:BB");
        // Devices are announced in this order, so the bike ends up in row 1.
        for (BluetoothDevice found : new BluetoothDevice[]{other, bike.device}) {
            app.app.sendBroadcast(new Intent(BluetoothDevice.ACTION_FOUND).putExtra(BluetoothDevice.EXTRA_DEVICE, found));
        }
        ListView list = app.current().findViewById(R.id.ScanDevices_listview);
        assertTrue(app.waitFor(() -> list.getAdapter().getCount() == 2, 3000));
        assertEquals(Motorbike.ADDRESS, app.row(R.id.ScanDevices_listview, 1, R.id.txtaddrSD));
        app.screenshot("scan");

        // Tapping the bike's row saves its address and opens Connection.
        app.tapRow(R.id.ScanDevices_listview, 1);
        assertTrue(app.current() instanceof Connection);
        assertTrue(SavePrefs.getAddress(app.app));
        assertEquals(Motorbike.ADDRESS, Global.BLE_ADDRESS);
        assertTrue(bike.connect(app, 1));
    }

    @Test
    public void connectionLeadsToTheMenu() {
        connectedMain();
        assertTrue(app.screen() instanceof FM_Menu);
        assertEquals(View.VISIBLE, app.current().findViewById(R.id.ll_status_info).getVisibility());
        app.screenshot("menu-connected");
    }

    @Test
    public void noConnectionLeadsBackToScan() {
        start(true);
        // The bike never answers, so after about 2 s the error panel shows and after about 2 s
        // more the scan screen follows.
        app.run(2100);
        assertPanel(R.id.RLconn_ConnectionError);
        app.screenshot("connection-error");
        app.run(2100);
        assertTrue(app.screen() instanceof FM_ScanDevices);
    }

    @Test
    public void serviceReadsParsesAndReconnects() {
        connectedMain();
        // The expected strings are what the service parses from the payloads Motorbike offers.
        assertEquals("2h 5min", Global.RIDE_RUNTIME);
        assertEquals("300", Global.RIDE_DISTANCE);
        assertEquals("1500", Global.RIDE_ENERGYUSED);
        assertEquals("5h 0min", Global.TOTAL_RUNTIME);
        assertEquals("20000", Global.TOTAL_ODOMETER);
        assertEquals("1000", Global.TOTAL_ENERGYUSED);
        assertEquals("2500", Global.TOTAL_SERVICEDUE);
        assertEquals("50.0", Global.BAT1_VOLTAGE);
        assertEquals("15.0", Global.BAT1_CAPACITY);
        assertEquals("87", Global.BAT1_KM);
        assertEquals("41.2", Global.BAT2_VOLTAGE);
        assertEquals("105", Global.BAT2_CYCLES);
        boolean[] active = new boolean[42];
        for (int i = 0; i < 42; i++) active[i] = Global.faultCodes[i].isActive();
        boolean[] expected = new boolean[42];
        // Of the 42 fault codes, only the first and the last are active in the bike's data.
        expected[0] = expected[41] = true;
        assertTrue(Arrays.equals(expected, active));

        // After a disconnection the app is expected to open a second GATT connection; connect(app,
        // 2) waits for it and answers it.
        shadowOf(bike.gatt()).notifyDisconnection(Motorbike.ADDRESS);
        assertTrue(app.waitFor(() -> !Global.BLE_CONNECTED, 3000));
        assertTrue(bike.connect(app, 2));
    }

    @Test
    public void screensShowTheReadValues() {
        connectedMain();
        app.click(R.id.btn_ride);
        assertEquals("2h 5min", app.row(R.id.Ride_listview, 0, R.id.txt_value_item_single));
        assertEquals("300 km", app.row(R.id.Ride_listview, 1, R.id.txt_value_item_single));
        app.screenshot("ride");
        app.click(R.id.Ride_btn_back);
        app.click(R.id.btn_total);
        assertEquals("20000 km", app.row(R.id.Total_listview, 1, R.id.txt_value_item_single));
        app.screenshot("total");
        app.click(R.id.Total_btn_back);
        // As on a device, the battery reads answer after the screen is built.
        BluetoothGattCallback appCallback = shadowOf(bike.gatt()).getGattCallback();
        List<Runnable> answers = new ArrayList<>();
        // The battery read answers are held back, so the screen is first built with the values
        // already read.
        shadowOf(bike.gatt()).setGattCallback(new BluetoothGattCallback() {
            @Override
            public void onCharacteristicRead(BluetoothGatt g, BluetoothGattCharacteristic c, int status) {
                answers.add(() -> appCallback.onCharacteristicRead(g, c, status));
            }
        });
        byte[] batt1 = Motorbike.BATT1.clone();
        // Changing one byte of the battery payload makes the delayed answer show a different
        // voltage (75.6V in place of 50.0V), which proves the rows are refreshed when the answer
        // arrives.
        batt1[1] = 0x02;
        bike.characteristic(Global.MU_04_BATT1).setValue(batt1);
        app.click(R.id.btn_batteries);
        assertEquals("50.0V", app.row(R.id.Batteries_listview, 1, R.id.txt_value_first));
        while (!answers.isEmpty()) answers.remove(0).run();
        app.run(100);
        assertEquals("75.6V", app.row(R.id.Batteries_listview, 1, R.id.txt_value_first));
        assertEquals("41.2V", app.row(R.id.Batteries_listview, 1, R.id.txt_value_second));
        // The app's own callback is put back so later GATT traffic reaches the app again.
        shadowOf(bike.gatt()).setGattCallback(appCallback);
        app.screenshot("batteries");
        app.click(R.id.Batteries_btn_back);
        app.click(R.id.btn_support);
        app.tapRow(R.id.Support_listview, 2);
        ListView warnings = app.current().findViewById(R.id.Warnings_listview);
        // The warnings list holds one row per active fault code, two here.
        assertEquals(2, warnings.getAdapter().getCount());
        assertEquals(app.app.getString(R.string.FC_id_01), app.row(R.id.Warnings_listview, 0, R.id.txterrorWarning));
        assertEquals(app.app.getString(R.string.FC_desc_42), app.row(R.id.Warnings_listview, 1, R.id.txtmsgWarning));
        app.screenshot("warnings");
    }

    @Test
    public void settingsAreWrittenSavedAndConvertTheUnits() {
        connectedMain();
        app.click(R.id.btn_settings);
        app.tapRow(R.id.Settings_listview, 0);
        assertTrue(app.screen() instanceof FM_Units);
        app.tapRow(R.id.Units_listview, 1);
        app.click(R.id.Units_btn_back);
        app.tapRow(R.id.Settings_listview, 2);
        app.tapRow(R.id.Dash_listview, 1);
        app.click(R.id.Dash_btn_back);
        assertTrue(app.screen() instanceof FM_Settings);
        ListView settings = app.current().findViewById(R.id.Settings_listview);
        // Row 1's view is built fresh from the adapter, and its auto-hour button sets BLE_SE_TIME
        // to a positive value.
        settings.getAdapter().getView(1, null, settings).findViewById(R.id.btnHourAuto).performClick();
        long time = Global.BLE_SE_TIME;
        assertTrue(time > 0);
        app.click(R.id.Settings_btn_confirm);
        assertTrue(app.screen() instanceof FM_Confirm);

        app.click(R.id.Confirm_btn_apply);
        // The settings write is expected to carry BLE_SE_TIME in bytes 1 to 4, high byte first.
        assertArrayEquals(new byte[]{2, (byte) (time >> 24), (byte) (time >> 16), (byte) (time >> 8), (byte) time, 0, 2},
                shadowOf(bike.gatt()).getLatestWrittenBytes());
        // The screen waits 5 s on a looper thread of its own before it saves and reports success,
        // even when the rider has left it with the system Back meanwhile.
        app.back();
        AppDriver.pause(300);
        // runUntil mixes real pauses with main-looper steps, so the screen's own thread can finish
        // its wait and start Connection.
        assertTrue(app.runUntil(() -> app.current() instanceof Connection, 6000));
        assertPanel(R.id.RLconn_success);
        app.screenshot("connection-success");
        // SE_UNITS is cleared so that the load can only return the saved value.
        Global.SE_UNITS = "";
        SavePrefs.loadSavedData(app.app);
        assertEquals("Miles", Global.SE_UNITS);
        assertEquals(2, Global.BLE_SE_DASH);
        app.run(4100);
        assertTrue(app.screen() instanceof FM_Menu);

        // Ride values come in km; they are shown in miles, converted once however often read.
        for (int i = 0; i < 2; i++) {
            app.click(R.id.btn_ride);
            // 300 km times 0.621371 gives 186.41; converting a second time would give about
            // 115.83, so the repeated pass checks the conversion is applied only once.
            assertEquals("186.41 miles", app.row(R.id.Ride_listview, 1, R.id.txt_value_item_single));
            app.click(R.id.Ride_btn_back);
        }
    }

    @Test
    public void rideResetIsWrittenOnlyWhenConnected() {
        connectedMain();
        app.click(R.id.btn_ride);
        app.click(R.id.Ride_btn_reset);
        assertTrue(app.screen() instanceof FM_Reset);
        app.click(R.id.Reset_btn_apply);
        app.screenshot("reset-sent");
        assertArrayEquals(new byte[]{0, 0, 0, 0, 0, 1, 0}, shadowOf(bike.gatt()).getLatestWrittenBytes());
        // The screen waits 5 s on a looper thread of its own before it reports success, also after
        // the system Back has left it.
        app.back();
        AppDriver.pause(300);
        assertTrue(app.runUntil(() -> app.current() instanceof Connection, 6000));
        assertPanel(R.id.RLconn_success);
        // Cleared first, so the "0" can only come from the saved data.
        Global.SE_RESTRIP = "";
        SavePrefs.loadSavedData(app.app);
        assertEquals("0", Global.SE_RESTRIP);
        app.run(4100);

        shadowOf(bike.gatt()).notifyDisconnection(Motorbike.ADDRESS);
        assertTrue(app.waitFor(() -> !Global.BLE_CONNECTED, 3000));
        app.click(R.id.btn_ride);
        app.click(R.id.Ride_btn_reset);
        // Clears earlier toasts, so the check reads the one from this click.
        ShadowToast.reset();
        app.click(R.id.Reset_btn_apply);
        assertEquals(app.app.getString(R.string.ble_disconnected), ShadowToast.getTextOfLatestToast());
        assertTrue(app.screen() instanceof FM_Reset);
        // When disconnected the reset is refused: the screen stays and Apply_Reset stays false.
        assertFalse(Global.Apply_Reset);
    }

    @Test
    public void shortPayloadKeepsTheEarlierValues() {
        connectedMain();
        // The ride payload is shorter than usual; the fields it covers are updated and the rest
        // keep their earlier values.
        bike.characteristic(Global.MU_02_RIDE).setValue(new byte[]{0x00, 0x3C, 0x00, 0x0A, 20});
        app.click(R.id.btn_ride);
        assertEquals("1h 0min", Global.RIDE_RUNTIME);
        assertEquals("10", Global.RIDE_DISTANCE);
        assertEquals("20", Global.RIDE_AVGSPEED);
        assertEquals("70", Global.RIDE_MAXSPEED);
        assertEquals("1500", Global.RIDE_ENERGYUSED);
    }

    @Test
    public void gattRequestsRunOneAtATimeWritesFirst() {
        connectedMain();
        BluetoothGatt gatt = bike.gatt();
        BluetoothGattCallback appCallback = shadowOf(gatt).getGattCallback();
        List<String> order = new ArrayList<>();
        List<Runnable> pending = new ArrayList<>();
        // Each request is recorded when it reaches the GATT and its answer is held back, so the
        // test controls when the app may send the next one.
        shadowOf(gatt).setGattCallback(new BluetoothGattCallback() {
            @Override
            public void onCharacteristicRead(BluetoothGatt g, BluetoothGattCharacteristic c, int status) {
                order.add("read " + c.getUuid());
                pending.add(() -> appCallback.onCharacteristicRead(g, c, status));
            }

            @Override
            public void onCharacteristicWrite(BluetoothGatt g, BluetoothGattCharacteristic c, int status) {
                order.add("write " + c.getUuid());
                pending.add(() -> appCallback.onCharacteristicWrite(g, c, status));
            }
        });
        BluetoothService.readCharacteristic(Global.MU_02_RIDE_CHARA);
        BluetoothService.readCharacteristic(Global.MU_03_TOTAL_CHARA);
        BluetoothService.writeValueToUUIDSTNGS(1, 0L, 0, 3);
        // Only one of the three requests reaches the GATT until an answer comes back.
        assertEquals(1, order.size());
        while (!pending.isEmpty()) pending.remove(0).run();
        // The write goes out before the read of total that was queued earlier, after the ride read
        // already in flight.
        assertEquals(Arrays.asList("read " + Global.MU_02_RIDE, "write " + Global.MU_01_STNGS, "read " + Global.MU_03_TOTAL), order);
    }
}
