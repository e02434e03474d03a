/*
 * Splash's start paths are checked by saving state, launching Splash and letting it move on. With
 * no saved status it opens Login and starts the scan service. With a status and an address it
 * opens Connection and starts the Bluetooth service, and with a status but no address it opens
 * Main's scan screen.
 */
package cat.torrot.torrotmuvi.view;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.Context;
import android.content.Intent;

import cat.torrot.torrotmuvi.AppDriver;
import cat.torrot.torrotmuvi.global.Global;
import cat.torrot.torrotmuvi.global.SavePrefs;
import cat.torrot.torrotmuvi.services.BluetoothScanService;
import cat.torrot.torrotmuvi.services.BluetoothService;
import cat.torrot.torrotmuvi.view.fragments.support.FM_ScanDevices;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class SplashTest {

    private final AppDriver app = new AppDriver();

    @After
    public void tearDown() {
        app.stopServices();
    }

    /**
     * The status is written only when asked, but the address is always saved, an empty one
     * included. The fault code table is checked right after launch, before run(3000).
     */
    private void savedState(boolean status, String address) {
        Context context = RuntimeEnvironment.getApplication();
        if (status) {
            SavePrefs.saveStatus(context);
        }
        Global.BLE_ADDRESS = address;
        SavePrefs.setAddress(context);
        app.launch(Splash.class, new Intent(Intent.ACTION_MAIN));
        assertEquals(42, Global.faultCodes.length);
        app.run(3000);
    }

    @Test
    public void noSavedStatusOpensLogin() {
        savedState(false, "");
        assertTrue(app.current() instanceof Login);
        assertTrue(app.services.get(0) instanceof BluetoothScanService);
    }

    @Test
    public void statusAndAddressOpenConnection() {
        savedState(true, "00:11:22:33:44:55");
        assertTrue(app.current() instanceof Connection);
        assertTrue(Global.userHasData);
        // In this path the Bluetooth service sits at index 1 of the driver's service list, after
        // the one at index 0.
        assertTrue(app.services.get(1) instanceof BluetoothService);
    }

    @Test
    public void statusWithoutAddressOpensScan() {
        savedState(true, "");
        assertTrue(app.screen() instanceof FM_ScanDevices);
    }
}
