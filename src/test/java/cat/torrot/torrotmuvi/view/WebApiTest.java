/*
 * Login, sign-up and stats posts run through the real screens against the ApiStub HTTP server on
 * loopback. The JVM's http.proxyHost and http.proxyPort are set so the app's requests reach it.
 * One ApiStub serves the whole class, so users recorded by one test remain for the next. Outcomes
 * are read from the screen shown, from toasts and from the stub's users and lastStats fields.
 * withErrorPage briefly points the proxy at a server that answers every path with an HTML page.
 */
package cat.torrot.torrotmuvi.view;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.content.Intent;
import android.widget.EditText;

import api.ApiStub;
import cat.torrot.torrotmuvi.AppDriver;
import cat.torrot.torrotmuvi.R;
import cat.torrot.torrotmuvi.global.Global;
import cat.torrot.torrotmuvi.global.SavePrefs;
import cat.torrot.torrotmuvi.global.SendStats;
import cat.torrot.torrotmuvi.view.fragments.support.FM_ScanDevices;

import com.sun.net.httpserver.HttpServer;

import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.util.Calendar;

import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

/** Login, Sign up and the stats upload against the API stand-in, through the app's screens. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class WebApiTest {

    private static ApiStub api;
    /**
     * The current year is read once when the class loads. Birth dates are built from it, so the
     * age rules give the same outcome whatever the year.
     */
    private static final int YEAR = Calendar.getInstance().get(Calendar.YEAR);
    private final AppDriver app = new AppDriver();

    @BeforeClass
    public static void startApi() throws Exception {
        // Port 0 lets the OS pick a free port, which is read back through api.port().
        api = new ApiStub(0);
        System.setProperty("http.proxyHost", "127.0.0.1");
        System.setProperty("http.proxyPort", String.valueOf(api.port()));
    }

    @AfterClass
    public static void stopApi() {
        api.stop();
        // Clearing the proxy properties keeps later test classes from sending HTTP to a stopped
        // server.
        System.clearProperty("http.proxyHost");
        System.clearProperty("http.proxyPort");
    }

    /** Runs the check with every API call answered by an HTML error page instead of JSON. */
    private static void withErrorPage(Runnable check) throws Exception {
        // Answers every path with status 200 and an HTML body, so the app gets a success code with
        // a body that is not the JSON it reads.
        HttpServer page = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), 0), 0);
        page.createContext("/", exchange -> {
            byte[] body = "<html><body>Internal Server Error</body></html>".getBytes(StandardCharsets.UTF_8);
            exchange.sendResponseHeaders(200, body.length);
            exchange.getResponseBody().write(body);
            exchange.close();
        });
        page.start();
        // Only the port is swapped, since the host is already 127.0.0.1. The finally block points
        // it back at the ApiStub and stops the page even when the check fails.
        System.setProperty("http.proxyPort", String.valueOf(page.getAddress().getPort()));
        try {
            check.run();
        } finally {
            System.setProperty("http.proxyPort", String.valueOf(api.port()));
            page.stop(0);
        }
    }

    private static void type(Activity a, int id, String text) {
        ((EditText) a.findViewById(id)).setText(text);
    }

    /**
     * Each call launches a new Signup, fills all six fields and clicks sign up. The request
     * finishes later, so callers wait with runUntil or run.
     */
    private Activity signup(String first, String last, String birth, String mail, String remail, String pass) {
        Activity s = app.launch(Signup.class, new Intent()).current();
        type(s, R.id.ed_signup_firstname, first);
        type(s, R.id.ed_signup_lastname, last);
        type(s, R.id.ed_signup_birth, birth);
        type(s, R.id.ed_signup_email, mail);
        type(s, R.id.ed_signup_remail, remail);
        type(s, R.id.ed_signup_pass, pass);
        s.findViewById(R.id.RLSignup_btn_signup).performClick();
        return s;
    }

    private Activity login(String mail, String pass) {
        Activity l = app.launch(Login.class, new Intent()).current();
        type(l, R.id.ed_login_mail, mail);
        type(l, R.id.ed_login_pass, pass);
        l.findViewById(R.id.RLLogin_btn_login).performClick();
        return l;
    }

    /**
     * Looks up a string resource by name in the app package, so the case tables can name the
     * expected error by key. getIdentifier returns 0 for an unknown name, and getString then
     * throws.
     */
    private static int id(String name) {
        return RuntimeEnvironment.getApplication().getResources().getIdentifier(name, "string", "cat.torrot.torrotmuvi");
    }

    private String error(int id) {
        return RuntimeEnvironment.getApplication().getString(id);
    }

    @Test
    public void signUpThenLogIn() {
        Activity s = app.launch(Signup.class, new Intent()).current();
        EditText birth = s.findViewById(R.id.ed_signup_birth);
        // Appending the digits one by one yields "15/05/" followed by the year, so the field
        // inserts the slashes itself.
        for (char c : ("1505" + (YEAR - 30)).toCharArray()) birth.append(String.valueOf(c));
        assertEquals("15/05/" + (YEAR - 30), birth.getText().toString());
        app.screenshot("signup");

        // The repeated e-mail differs only in case, yet sign-up succeeds and Login comes back with
        // the lower-case address filled in.
        signup("Anna", "Puig", "15/05/" + (YEAR - 30), "anna@mail.com", "ANNA@mail.com", "secret123");
        assertTrue(app.runUntil(() -> app.current() instanceof Login, 10000));
        assertEquals("anna@mail.com", ((EditText) app.current().findViewById(R.id.ed_login_mail)).getText().toString());
        app.screenshot("login-after-signup");
        assertEquals("Anna", api.users.get("anna@mail.com").get("name"));

        // Signing up the same e-mail again gets the stub's Error 1, shown as err_user_exists, and
        // Signup stays on screen.
        Activity again = signup("Anna", "Puig", "15/05/" + (YEAR - 30), "anna@mail.com", "anna@mail.com", "other1234");
        assertTrue(app.runUntil(() -> error(R.string.err_user_exists).equals(ShadowToast.getTextOfLatestToast()), 10000));
        assertEquals(again, app.current());

        // A wrong password gets Error 2, shown as err_asyncLogin, and Login stays on screen.
        Activity wrong = login("anna@mail.com", "wrongpass1");
        assertTrue(app.runUntil(() -> error(R.string.err_asyncLogin).equals(ShadowToast.getTextOfLatestToast()), 10000));
        assertEquals(wrong, app.current());

        // A good login opens Main on the scan screen, saves the logged-in status and sets
        // Global.user_mail.
        login("anna@mail.com", "secret123");
        assertTrue(app.runUntil(() -> app.current() instanceof Main, 10000));
        assertTrue(app.screen() instanceof FM_ScanDevices);
        assertTrue(SavePrefs.statusInfo(app.current()));
        assertEquals("anna@mail.com", Global.user_mail);
    }

    @Test
    public void inputRulesStopTheRequest() {
        String[][] logins = {{"", "secret123", "err_missing_data"}, {"anna@mail", "secret123", "err_not_valid_mail"},
                {"anna@mail.com", "short", "err_not_valid_password"}};
        for (String[] c : logins) {
            // Resetting toasts makes the latest toast belong to this case only. The assertion
            // message names the key, or the date and key for sign-ups, to tell failing cases
            // apart.
            ShadowToast.reset();
            Activity l = login(c[0], c[1]);
            app.run(500);
            assertEquals(c[2], error(id(c[2])), ShadowToast.getTextOfLatestToast());
            assertEquals(l, app.current());
        }
        String ok = "15/05/" + (YEAR - 30);
        // 29/02 needs a year that is not a multiple of 4. YEAR - 30 is used unless it is one, and
        // then YEAR - 29, which is not.
        int nonLeap = (YEAR - 30) % 4 == 0 ? YEAR - 29 : YEAR - 30;
        // The birth years YEAR - 17 and YEAR - 81 lie outside the accepted ages, 31/04 does not
        // exist, and names starting in lower case are refused.
        String[][] signups = {
                {"anna", "Puig", ok, "b@mail.com", "b@mail.com", "secret123", "err_input_name"},
                {"Anna", "puig", ok, "b@mail.com", "b@mail.com", "secret123", "err_input_lastname"},
                {"Anna", "Puig", "15/05/" + (YEAR - 17), "b@mail.com", "b@mail.com", "secret123", "err_not_valid_birthdate"},
                {"Anna", "Puig", "15/05/" + (YEAR - 81), "b@mail.com", "b@mail.com", "secret123", "err_not_valid_birthdate"},
                {"Anna", "Puig", "31/04/" + (YEAR - 30), "b@mail.com", "b@mail.com", "secret123", "err_not_valid_birthdate"},
                {"Anna", "Puig", "29/02/" + nonLeap, "b@mail.com", "b@mail.com", "secret123", "err_not_valid_birthdate"},
                {"Anna", "Puig", ok, "b@mail", "b@mail", "secret123", "err_not_valid_mail"},
                {"Anna", "Puig", ok, "b@mail.com", "c@mail.com", "secret123", "err_mail_dont_match"},
                {"Anna", "Puig", ok, "b@mail.com", "b@mail.com", "short", "err_not_valid_password"},
                {"Anna", "Puig", ok, "b@mail.com", "b@mail.com", "", "err_missing_data"}};
        for (String[] c : signups) {
            ShadowToast.reset();
            Activity s = signup(c[0], c[1], c[2], c[3], c[4], c[5]);
            app.run(500);
            assertEquals(c[2] + " " + c[6], error(id(c[6])), ShadowToast.getTextOfLatestToast());
            assertEquals(s, app.current());
        }
        // No case reached the server, since the e-mail every sign-up case used was never recorded.
        assertFalse(api.users.containsKey("b@mail.com"));
    }

    @Test
    public void statsArePostedOncePerRun() {
        // Sets a logged-in user, ride and battery values, a connected flag and BLE_STATS_SENT
        // false before Main starts. lastStats is cleared so only a post from this launch is seen.
        Global.user_mail = "rider@mail.com";
        SavePrefs.saveStatus(RuntimeEnvironment.getApplication());
        SavePrefs.statusInfo(RuntimeEnvironment.getApplication());
        Global.RIDE_DISTANCE = "42";
        Global.BAT1_SOC = "77";
        Global.BLE_CONNECTED = true;
        Global.BLE_STATS_SENT = false;
        api.lastStats = null;

        app.launch(Main.class, new Intent());
        assertTrue(app.runUntil(() -> api.lastStats != null, 10000));
        assertEquals("rider@mail.com", api.lastStats.get("email"));
        assertEquals("42", api.lastStats.get("ride_distance"));
        assertEquals("77", api.lastStats.get("bat1_soc"));

        // A second launch in the same run posts nothing. After run(1000) and a further pause for
        // the server thread, lastStats is still null.
        api.lastStats = null;
        app.launch(Main.class, new Intent());
        app.run(1000);
        AppDriver.pause(500);
        assertNull(api.lastStats);
        // Global is static, so the connected flag is reset for the tests that follow.
        Global.BLE_CONNECTED = false;
    }

    @Test
    public void errorPagesAreFailures() throws Exception {
        // An HTML page with status 200 counts as failure everywhere: login shows err_asyncLogin,
        // sign-up shows err_user_exists, and sendStats returns false after send().
        withErrorPage(() -> {
            Activity l = login("anna@mail.com", "secret123");
            assertTrue(app.runUntil(() -> error(R.string.err_asyncLogin).equals(ShadowToast.getTextOfLatestToast()), 10000));
            assertEquals(l, app.current());
            Activity s = signup("Anna", "Puig", "15/05/" + (YEAR - 30), "c@mail.com", "c@mail.com", "secret123");
            assertTrue(app.runUntil(() -> error(R.string.err_user_exists).equals(ShadowToast.getTextOfLatestToast()), 10000));
            assertEquals(s, app.current());
            SendStats.send();
            assertFalse(SendStats.sendStats());
        });
    }
}
