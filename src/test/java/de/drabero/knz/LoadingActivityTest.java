/*
 * Runs the start screen end to end under Robolectric. Each test starts an ApiServer on a free
 * local port, points Globals at it through knz.server, launches LoadingActivity, then checks the
 * started intent, the Globals singleton, the default preferences and the requests the server
 * recorded. The push token and the HTTP calls finish off the test thread, so start() and
 * received() poll with short sleeps instead of returning at once.
 */
package de.drabero.knz;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Looper;
import android.preference.PreferenceManager;
import android.provider.Settings;

import com.sun.net.httpserver.HttpServer;

import java.net.InetSocketAddress;
import java.time.Duration;
import java.util.Arrays;
import java.util.Map;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import server.ApiServer;

@RunWith(RobolectricTestRunner.class)
public class LoadingActivityTest {

    /**
     * This is the same singleton that LoadingActivity reads and writes, so assertions on it see
     * the screen's effects.
     */
    private final Globals g = Globals.getInstance();
    private ApiServer server;
    private SharedPreferences savedUser;

    @Before
    public void setUp() throws Exception {
        // Port 0 lets the system pick a free port. The accounts path is resolved against the
        // working directory.
        server = new ApiServer(0, "stubs/accounts.txt");
        // Must be set before the launch; Globals reads the property each time it builds a URL.
        System.setProperty("knz.server", "http://127.0.0.1:" + server.port());
        // The tests seed UserID and UserSession here and check that a refused login removes them.
        savedUser = PreferenceManager.getDefaultSharedPreferences(RuntimeEnvironment.getApplication());
    }

    @After
    public void tearDown() {
        server.stop();
    }

    // launches the start screen, waits for the push token, and runs the main looper until the
    // start screen has opened the next one
    private LoadingActivity start() throws InterruptedException {
        // Cleared so that the wait below stops on this launch's token and not on one left by an
        // earlier test.
        g.setRegisterID("");
        LoadingActivity activity = Robolectric.setupActivity(LoadingActivity.class);
        // Waits at most 200 × 20 ms = 4 s, and carries on even if no token arrives.
        for (int i = 0; i < 200 && g.getRegisterID().isEmpty(); i++) {
            Thread.sleep(20);
        }
        // idleFor moves Robolectric's main looper clock ahead 100 ms and runs what was posted.
        // peek leaves the intent recorded, so assertOverviewOpened can still take it.
        for (int i = 0; i < 200 && shadowOf(activity).peekNextStartedActivity() == null; i++) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
            Thread.sleep(20);
        }
        return activity;
    }

    private Map<String, String> received(String type) throws InterruptedException {
        // Polls for up to 4 s and returns the first recorded request of the type, ignoring later
        // ones. The list must be locked while iterating because the server thread adds to it.
        for (int i = 0; i < 200; i++) {
            synchronized (server.requests) {
                for (Map<String, String> request : server.requests) {
                    if (type.equals(request.get("type"))) {
                        return request;
                    }
                }
            }
            Thread.sleep(20);
        }
        throw new AssertionError("no " + type);
    }

    private void assertOverviewOpened(LoadingActivity activity) {
        Intent next = shadowOf(activity).getNextStartedActivity();
        assertEquals(UebersichtActivity.class.getName(), next.getComponent().getClassName());
        // Compares all the flags exactly, so any extra flag fails the test.
        assertEquals(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK, next.getFlags());
    }

    @Test
    public void visitorGoesToOverviewAndSendsAnalytics() throws Exception {
        // A known ANDROID_ID lets the test check the device_id field sent with set_activity.
        Settings.Secure.putString(RuntimeEnvironment.getApplication().getContentResolver(), Settings.Secure.ANDROID_ID, "a1b2c3");
        assertOverviewOpened(start());
        assertFalse(g.getIsLoggedIn());
        Map<String, String> activity = received("set_activity");
        assertEquals("visitor", activity.get("user_type"));
        assertEquals("1.0.15", activity.get("app_version"));
        // ApiServer answers get_ip with the caller's address, and the app here calls from the same
        // machine.
        assertEquals("127.0.0.1", activity.get("wan_ip"));
        assertEquals("a1b2c3", activity.get("device_id"));
        // This matches app_version because the preferences start empty, so the first call stores
        // the current version.
        assertEquals("1.0.15", activity.get("first_install_version"));
    }

    @Test
    public void savedLoginAcceptedLogsInWithGroupsAndPushToken() throws Exception {
        // commit() writes synchronously before the launch. The assertions below expect the
        // accounts file to hold the line "7 sitzung7 Vorstand,Trainer".
        savedUser.edit().putString("UserID", "7").putString("UserSession", "sitzung7").commit();
        LoadingActivity activity = start();
        assertOverviewOpened(activity);
        // The groups come out in the order the account line lists them.
        assertEquals(Arrays.asList("Vorstand", "Trainer"), activity.UserGroup);
        assertTrue(g.getIsLoggedIn());
        assertEquals("7", g.getUserID());
        assertEquals("sitzung7", g.getSession());
        assertFalse(g.getRegisterID().isEmpty());
        // The token sent with profile_get must be the same one the screen stored in Globals.
        assertEquals(g.getRegisterID(), received("profile_get").get("push_token"));
        // Each received call returns the first set_activity again, so both checks read the same
        // request.
        assertEquals("member", received("set_activity").get("user_type"));
        assertEquals("7", received("set_activity").get("user_id"));
    }

    @Test
    public void savedLoginRefusedIsRemoved() throws Exception {
        // "alt" matches no account, so ApiServer answers profile_get with 401.
        savedUser.edit().putString("UserID", "7").putString("UserSession", "alt").commit();
        // Preset in Globals so the test shows the values are cleared, not merely never set.
        g.setUserID("7");
        g.setSession("alt");
        assertOverviewOpened(start());
        assertFalse(savedUser.contains("UserID"));
        assertFalse(savedUser.contains("UserSession"));
        assertFalse(g.getIsLoggedIn());
        assertEquals("", g.getUserID());
        assertEquals("", g.getSession());
        // Called only to wait for the analytics request; it fails if none arrives.
        received("set_activity");
    }

    @Test
    public void answerWithShortFunktionRowStaysLoggedOut() throws Exception {
        // The finally block waits on this latch so that the background set_activity request is
        // answered before the server stops.
        CountDownLatch analytics = new CountDownLatch(1);
        // A separate server that gives every request, get_ip and set_activity included, the same
        // body.
        HttpServer api = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        api.createContext("/", exchange -> {
            if (exchange.getRequestURI().getQuery().contains("set_activity")) {
                analytics.countDown();
            }
            // Each row has one element, where ApiServer sends user id and group pairs; the test
            // expects such a reply to leave the user logged out.
            byte[] body = "{\"funktion\":[[\"Vorstand\"]]}".getBytes();
            exchange.sendResponseHeaders(200, body.length);
            exchange.getResponseBody().write(body);
            exchange.close();
        });
        api.start();
        // Overrides the address from setUp, so the ApiServer started there receives nothing in
        // this test.
        System.setProperty("knz.server", "http://127.0.0.1:" + api.getAddress().getPort());
        savedUser.edit().putString("UserID", "7").putString("UserSession", "sitzung7").commit();
        try {
            assertOverviewOpened(start());
            assertFalse(g.getIsLoggedIn());
        } finally {
            // The result of await is ignored, so a 5 s timeout does not fail the test.
            analytics.await(5, TimeUnit.SECONDS);
            api.stop(0);
        }
    }
}
