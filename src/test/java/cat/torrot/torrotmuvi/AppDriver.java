package cat.torrot.torrotmuvi;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.app.Service;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Looper;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import cat.torrot.torrotmuvi.global.Global;
import cat.torrot.torrotmuvi.services.BluetoothScanService;
import cat.torrot.torrotmuvi.services.BluetoothService;

import java.io.File;
import java.io.FileOutputStream;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;
import java.util.function.BooleanSupplier;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

/**
 * Test helper that plays Android's part under Robolectric: it builds the activities the app
 * starts (keeping a back stack), starts each service the app asks for (create, then
 * onStartCommand, so an IntentService runs onHandleIntent on its own thread), and moves the main
 * looper's clock forward.
 */
public class AppDriver {

    public final Application app = RuntimeEnvironment.getApplication();
    public final List<ActivityController<? extends Activity>> stack = new ArrayList<>();
    public final List<Service> services = new ArrayList<>();
    /** Intents without a component (a web link, say) that the app started. */
    public final List<Intent> outside = new ArrayList<>();

    /** Each test starts from the state a fresh process would have. */
    public AppDriver() {
        Global.isDemo = Global.dataDemoLoaded = Global.userHasData = false;
        Global.BLE_CONNECTED = Global.BLE_STATS_SENT = Global.BLEServiceStarted = Global.ScanServiceStarted = false;
        Global.CONN_connect = Global.canvisSettings = Global.Apply_Confirm = Global.Apply_Reset = false;
        Global.startScan = Global.stopScan = Global.BLE_SE_Sync = Global.applyHour = false;
        Global.CONN_tries = 0;
        Global.BLE_SE_TIME = 0;
        Global.SE_UNITS = Global.SE_DASH = Global.tempSE_UNITS = Global.tempSE_DASH = "";
        Global.RIDE_UNITS = Global.TOTAL_UNITS = "Km";
        Global.BLE_ADDRESS = Global.user_mail = "";
        Global.MU_01_STNGS_CHARA = Global.MU_02_RIDE_CHARA = Global.MU_03_TOTAL_CHARA = null;
        Global.MU_04_BATT1_CHARA = Global.MU_05_BATT2_CHARA = null;
    }

    public AppDriver launch(Class<? extends Activity> cls, Intent intent) {
        stack.add(Robolectric.buildActivity(cls, intent).setup());
        return this;
    }

    public Activity current() {
        return stack.isEmpty() ? null : stack.get(stack.size() - 1).get();
    }

    public <T extends Activity> T current(Class<T> cls) {
        return cls.cast(current());
    }

    /** The fragment Main shows now. */
    public android.support.v4.app.Fragment screen() {
        return current(cat.torrot.torrotmuvi.view.Main.class).getSupportFragmentManager().findFragmentById(R.id.ContenedorFrame);
    }

    public void click(int id) {
        current().findViewById(id).performClick();
        run(100);
    }

    public void back() {
        current().onBackPressed();
        run(100);
    }

    public ListView list(int id) {
        return current().findViewById(id);
    }

    /** The text of view text in row position of a list, as its adapter builds the row. */
    public String row(int list, int position, int text) {
        ListView l = list(list);
        return ((TextView) l.getAdapter().getView(position, null, l).findViewById(text)).getText().toString();
    }

    public void tapRow(int list, int position) {
        ListView l = list(list);
        l.performItemClick(l.getAdapter().getView(position, null, l), position, position);
        run(100);
    }

    /** Runs the main looper for ms of app time, following what the app starts. */
    public AppDriver run(long ms) {
        for (long t = 0; t <= ms; t += 100) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(Math.min(100, ms - t)));
            follow();
        }
        return this;
    }

    /** Runs the app in 100 ms steps until the condition holds, giving background threads time. */
    public boolean runUntil(BooleanSupplier done, long maxMs) {
        for (long t = 0; t < maxMs && !done.getAsBoolean(); t += 100) {
            pause(10);
            run(100);
        }
        return done.getAsBoolean();
    }

    /** Waits in real time, running what is due on the main looper without moving its clock. */
    public boolean waitFor(BooleanSupplier done, long maxMs) {
        for (long t = 0; t < maxMs && !done.getAsBoolean(); t += 20) {
            pause(20);
            shadowOf(Looper.getMainLooper()).idle();
            follow();
        }
        return done.getAsBoolean();
    }

    public void follow() {
        Intent s;
        while ((s = shadowOf(app).getNextStartedService()) != null) {
            startService(s);
        }
        Intent next;
        while ((next = shadowOf(app).getNextStartedActivity()) != null) {
            if (next.getComponent() == null) {
                outside.add(next);
                continue;
            }
            ActivityController<? extends Activity> top = stack.isEmpty() ? null : stack.get(stack.size() - 1);
            if (top != null) top.pause();
            try {
                Class<? extends Activity> cls = Class.forName(next.getComponent().getClassName()).asSubclass(Activity.class);
                stack.add(Robolectric.buildActivity(cls, next).setup());
            } catch (ClassNotFoundException e) {
                throw new IllegalStateException(e);
            }
        }
        for (int i = stack.size() - 1; i >= 0; i--) {
            ActivityController<? extends Activity> c = stack.get(i);
            if (c.get().isFinishing() && !c.get().isDestroyed()) {
                if (i == stack.size() - 1) c.pause();
                c.stop().destroy();
                stack.remove(i);
                if (i == stack.size() && i > 0) stack.get(i - 1).resume();
            }
        }
    }

    private void startService(Intent intent) {
        try {
            Class<? extends Service> cls = Class.forName(intent.getComponent().getClassName()).asSubclass(Service.class);
            services.add(Robolectric.buildService(cls, intent).create().startCommand(0, services.size() + 1).get());
        } catch (ClassNotFoundException e) {
            throw new IllegalStateException(e);
        }
    }

    /** Ends the service loops the app started, as the close popup does. */
    public void stopServices() {
        BluetoothService.stopService();
        BluetoothScanService.stopBTService();
        pause(700);
        Global.BLEServiceStarted = false;
        Global.ScanServiceStarted = false;
    }

    public static void pause(long ms) {
        try {
            Thread.sleep(ms);
        } catch (InterruptedException e) {
            Thread.currentThread().interrupt();
        }
    }

    /** Draws the current screen into target/screens/NAME.png (with @GraphicsMode(NATIVE)). */
    public File screenshot(String name) {
        try {
            return draw(name);
        } catch (java.io.IOException e) {
            throw new IllegalStateException(e);
        }
    }

    private File draw(String name) throws java.io.IOException {
        View decor = current().getWindow().getDecorView();
        int w = decor.getWidth() > 0 ? decor.getWidth() : 480, h = decor.getHeight() > 0 ? decor.getHeight() : 800;
        if (decor.getWidth() == 0) {
            decor.measure(View.MeasureSpec.makeMeasureSpec(w, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(h, View.MeasureSpec.EXACTLY));
            decor.layout(0, 0, w, h);
        }
        Bitmap bitmap = Bitmap.createBitmap(w, h, Bitmap.Config.ARGB_8888);
        decor.draw(new Canvas(bitmap));
        File file = new File("target/screens/" + name + ".png");
        file.getParentFile().mkdirs();
        try (FileOutputStream out = new FileOutputStream(file)) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        return file;
    }
}
