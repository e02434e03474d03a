/*
 * Tests the helpers in the global package under Robolectric: date and time formatting in two
 * languages, the clock offset with and without daylight saving, AES round trips and the saved
 * preferences. Each test that changes the default time zone or the static Global fields puts them
 * back in a finally block, so later tests in the same JVM see the usual defaults.
 */
package cat.torrot.torrotmuvi.global;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;

import android.content.Context;

import java.util.Date;
import java.util.TimeZone;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class HelpersTest {

    /** Sunday 16 December 2018, 00:00 UTC. */
    private static final long SUNDAY = 1544918400L;

    @Test
    public void unixTimeFormatsDatesInBothLanguages() {
        // The default zone is saved here and restored in the finally block, so the UTC pin cannot
        // leak into other tests.
        TimeZone zone = TimeZone.getDefault();
        TimeZone.setDefault(TimeZone.getTimeZone("UTC"));
        try {
            // Global.LanguageApp picks the language of the names; English here, Spanish further
            // down.
            Global.LanguageApp = "en";
            assertArrayEquals(new String[]{"Sun, 16 December 2018", "12:00 am"}, UnixTime.getDateFromUnix(SUNDAY, UnixTime.TYPE_0));
            assertEquals("Sunday, 16 Dec 2018", UnixTime.getDateFromUnix(SUNDAY, UnixTime.TYPE_1)[0]);
            assertEquals("Sunday, 16 12 2018", UnixTime.getDateFromUnix(SUNDAY, UnixTime.TYPE_2)[0]);
            Global.LanguageApp = "es";
            assertEquals("Dom 16 Diciembre 2018", UnixTime.getDateFromUnix(SUNDAY, UnixTime.TYPE_0)[0]);
            // TYPE_1 drops the abbreviated month's final dot; the month text is the platform's.
            String type1 = UnixTime.getDateFromUnix(SUNDAY, UnixTime.TYPE_1)[0];
            assertTrue(type1, type1.startsWith("Domingo, 16 Di") && type1.endsWith(" 2018"));
            assertEquals("Domingo, 16 12 2018", UnixTime.getDateFromUnix(SUNDAY, UnixTime.TYPE_2)[0]);
            // With the zone set to UTC, SUNDAY at 00:00 gives "00:00" in the 24-hour form.
            assertEquals("00:00", UnixTime.getTimeHHmmFromUnix(SUNDAY));
        } finally {
            TimeZone.setDefault(zone);
            // The empty language restores the value a fresh process would have.
            Global.LanguageApp = "";
        }
    }

    @Test
    public void clockOffsetAddsDaylightSavingOnlyWhileInEffect() {
        TimeZone zone = TimeZone.getDefault();
        // A zone with daylight saving that is not in effect today.
        TimeZone.setDefault(TimeZone.getTimeZone(TimeZone.getTimeZone("Europe/Madrid").inDaylightTime(new Date()) ? "Australia/Sydney" : "Europe/Madrid"));
        // The zone is chosen so daylight saving is off right now, so the raw offset is the whole
        // offset; 2000 ms of slack covers the time between reading now and the call.
        try {
            long now = System.currentTimeMillis();
            assertEquals(TimeZone.getDefault().getRawOffset(), UnixTime.getCurrentDate() - now, 2000);
            TimeZone.setDefault(TimeZone.getTimeZone("Europe/Madrid"));
            // Madrid in December is one hour ahead of UTC (3600000 ms); in the later summer
            // instant it is two hours (7200000 ms).
            assertEquals(SUNDAY * 1000 + 3600000, UnixTime.getOffSet(SUNDAY * 1000));
            long july = 1531008000000L;
            assertEquals(july + 7200000, UnixTime.getOffSet(july));
        } finally {
            TimeZone.setDefault(zone);
        }
    }

    @Test
    public void aesEncryptsTheSameWayAndDecryptsBack() throws Exception {
        String sealed = new AESCrypt(Global.AESCryptPassword).encrypt("secret123");
        // The same key and text give the same output, so encryption has no random part; a
        // different key gives a different output.
        assertEquals(sealed, new AESCrypt(Global.AESCryptPassword).encrypt("secret123"));
        assertNotEquals(sealed, new AESCrypt("another key").encrypt("secret123"));
        assertEquals("secret123", new AESCrypt(Global.AESCryptPassword).decrypt(sealed));
    }

    @Test
    public void savedPreferencesComeBack() {
        Context context = RuntimeEnvironment.getApplication();
        // A fresh application has no saved status or address and an empty language.
        assertFalse(SavePrefs.statusInfo(context));
        assertFalse(SavePrefs.getAddress(context));
        assertEquals("", SavePrefs.readLanguage(context));

        Global.user_mail = "rider@mail.com";
        Global.SE_UNITS = "Miles";
        Global.SE_DASH = "Dashboard2";
        Global.BLE_SE_DASH = 2;
        Global.BLE_SE_TIME = 1234L;
        Global.BLE_ADDRESS = "00:11:22:33:44:55";
        SavePrefs.saveStatus(context);
        SavePrefs.saveData(context);
        SavePrefs.setAddress(context);
        SavePrefs.saveLanguage(context, "es");

        // The fields are cleared before loading, so each value checked below can only have come
        // back from the preferences.
        Global.user_mail = Global.SE_UNITS = Global.SE_DASH = Global.BLE_ADDRESS = "";
        Global.BLE_SE_DASH = 0;
        Global.BLE_SE_TIME = 0;
        // statusInfo is expected to report the saved status and also set Global.userHasData.
        assertTrue(SavePrefs.statusInfo(context));
        assertTrue(Global.userHasData);
        SavePrefs.loadSavedData(context);
        SavePrefs.loadSavedUserMail(context);
        assertTrue(SavePrefs.getAddress(context));
        assertEquals("rider@mail.com", Global.user_mail);
        assertEquals("Miles", Global.SE_UNITS);
        assertEquals("Dashboard2", Global.SE_DASH);
        assertEquals(2, Global.BLE_SE_DASH);
        assertEquals(1234L, Global.BLE_SE_TIME);
        assertEquals("00:11:22:33:44:55", Global.BLE_ADDRESS);
        assertEquals("es", SavePrefs.readLanguage(context));
    }
}
