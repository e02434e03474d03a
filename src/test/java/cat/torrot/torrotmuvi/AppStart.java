package cat.torrot.torrotmuvi;

import android.app.Activity;
import android.content.Intent;

import api.ApiStub;
import cat.torrot.torrotmuvi.view.Splash;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;

/**
 * Starts the app as its users do: the launcher activity under Robolectric, the main looper run
 * through the app's delays, each started activity and service followed. Prints each screen
 * reached and saves its picture under target/screens/. The web API's stand-in (stubs/) runs on
 * loopback and the JVM's proxy settings point the app's URLs at it. Run it with:
 * mvn -q test -Dtest=AppStart
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class AppStart {

    @Test
    public void start() throws Exception {
        ApiStub api = new ApiStub(0);
        System.setProperty("http.proxyHost", "127.0.0.1");
        System.setProperty("http.proxyPort", String.valueOf(api.port()));
        AppDriver app = new AppDriver().launch(Splash.class, new Intent(Intent.ACTION_MAIN));
        Activity shown = null;
        for (int step = 0; step < 10; step++) {
            if (app.current() != shown) {
                shown = app.current();
                String name = shown.getClass().getSimpleName();
                System.out.println("Screen: " + name + " -> " + app.screenshot(step + "-" + name));
            }
            app.run(1000);
        }
        app.stopServices();
        api.stop();
    }
}
