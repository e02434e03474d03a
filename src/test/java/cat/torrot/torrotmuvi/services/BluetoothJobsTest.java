package cat.torrot.torrotmuvi.services;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.Intent;

import cat.torrot.torrotmuvi.AppDriver;
import cat.torrot.torrotmuvi.Motorbike;
import cat.torrot.torrotmuvi.R;
import cat.torrot.torrotmuvi.global.Global;
import cat.torrot.torrotmuvi.global.SavePrefs;
import cat.torrot.torrotmuvi.view.Connection;
import cat.torrot.torrotmuvi.view.Main;
import cat.torrot.torrotmuvi.view.Splash;
import cat.torrot.torrotmuvi.view.fragments.FM_Menu;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class BluetoothJobsTest {

    private final AppDriver app = new AppDriver();

    @After
    public void tearDown() {
        app.stopServices();
        Global.BLE_CONNECTED = false;
    }

    @Test
    public void savedMotorbikeConnectsAndIsRead() {
        Motorbike bike = new Motorbike(app.app);
        Global.user_mail = "rider@mail.com";
        SavePrefs.saveStatus(app.app);
        Global.BLE_ADDRESS = Motorbike.ADDRESS;
        SavePrefs.setAddress(app.app);
        app.launch(Splash.class, new Intent(Intent.ACTION_MAIN)).run(3000);
        assertTrue(app.current() instanceof Connection);
        assertTrue(bike.connect(app, 1));
        assertTrue(app.waitFor(() -> "2h 5min".equals(Global.RIDE_RUNTIME), 3000));
        System.out.println(Global.RIDE_DISTANCE + " " + Global.TOTAL_ODOMETER + " " + Global.BAT1_VOLTAGE + " " + Global.BAT2_KM);
        app.run(6500);
        Main main = app.current(Main.class);
        assertTrue(main.getSupportFragmentManager().findFragmentById(R.id.ContenedorFrame) instanceof FM_Menu);
    }
}
