package cat.torrot.torrotmuvi;

import android.os.SystemClock;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowPausedSystemClock;

/**
 * Test harness shadow: Robolectric's SystemClock.sleep only moves the fake clock, so the app's
 * service loops (SystemClock.sleep between passes) would spin and race the clock ahead. Here a
 * sleep really waits, a tenth of the time asked, and leaves the fake clock to the test, which
 * moves it by running the main looper. Registered in robolectric.properties.
 */
@Implements(value = SystemClock.class, isInAndroidSdk = false)
public class RealSleepSystemClock extends ShadowPausedSystemClock {

    @Implementation
    protected static void sleep(long millis) {
        try {
            Thread.sleep(Math.max(1, millis / 10));
        } catch (InterruptedException e) {
            Thread.currentThread().interrupt();
        }
    }
}
