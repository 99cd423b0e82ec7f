/*
 * Runs the app's activities under Robolectric against a StubServer that is kept in a static field
 * and started on first use. Before each test it points the JVM trust store at the server's
 * keystore, routes http and https through the server as a proxy, and resets the static login and
 * coupon state in ConfigValue. After each test it clears the proxy properties. The helpers start
 * activities, type into fields and run the main looper with waitUntil until a reply has changed
 * the screen; login chains them into a full code-and-login round trip.
 */
package com.sysania.bearcarwash;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.sysania.bearcarwash.activity.LoginActivity;
import com.sysania.bearcarwash.config.ConfigValue;

import org.junit.After;
import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import java.util.function.BooleanSupplier;

import stubserver.Store;
import stubserver.StubServer;

import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

/**
 * Runs the app's screens against the backend stand-in, reached through the JVM's proxy and trust
 * settings as the README says.
 */
@RunWith(RobolectricTestRunner.class)
public abstract class AppTestBase {

    /**
     * Static and created lazily, so later tests reuse the same server, which listens on whatever
     * free port start(0) was given.
     */
    private static StubServer server;
    protected Store store;

    @Before
    public void pointAtStandIn() {
        System.setProperty("javax.net.ssl.trustStore", StubServer.KEYSTORE);
        System.setProperty("javax.net.ssl.trustStorePassword", StubServer.PASSWORD);
        // The class lock stops two setups that run at once from each starting a server.
        synchronized (AppTestBase.class) {
            if (server == null) {
                server = StubServer.start(0);
            }
        }
        // Fetched for each test so subclasses can seed data and read the codes the server issued.
        store = server.store();
        // Both schemes go through the server's port, so the app's requests reach it whatever host
        // their URLs name; the trust-store settings above cover the https leg.
        for (String scheme : new String[]{"http", "https"}) {
            System.setProperty(scheme + ".proxyHost", "127.0.0.1");
            System.setProperty(scheme + ".proxyPort", String.valueOf(server.port()));
        }
        // Resetting this static state keeps a login or coupons from one test leaking into the
        // next.
        ConfigValue.userInfo = null;
        ConfigValue.ISLOGIN = false;
        ConfigValue.couponMap.clear();
        ConfigValue.couponsLists.clear();
    }

    @After
    public void clearProxy() {
        // The next test's setup sets them again, so removing them only affects code that runs
        // outside these tests.
        for (String scheme : new String[]{"http", "https"}) {
            System.clearProperty(scheme + ".proxyHost");
            System.clearProperty(scheme + ".proxyPort");
        }
    }

    /**
     * Runs the main looper, where the stand-in's replies arrive, until the condition holds.
     */
    protected static void waitUntil(BooleanSupplier condition) {
        // Ten-second budget. Each pass runs pending main-looper tasks, checks the condition, then
        // sleeps 10 ms so background threads can post their replies.
        long end = System.currentTimeMillis() + 10000;
        while (true) {
            shadowOf(Looper.getMainLooper()).idle();
            if (condition.getAsBoolean()) {
                return;
            }
            if (System.currentTimeMillis() > end) {
                // fail throws, so this is the only way out of the loop other than the condition
                // holding.
                fail("timed out waiting");
            }
            try {
                Thread.sleep(10);
            } catch (InterruptedException e) {
                throw new RuntimeException(e);
            }
        }
    }

    /**
     * Waits for the next toast and gives its text.
     */
    protected static String nextToast(Runnable action) {
        // Counting toasts beforehand means a toast is still seen as new when its text matches the
        // previous one.
        int before = ShadowToast.shownToastCount();
        action.run();
        waitUntil(() -> ShadowToast.shownToastCount() > before);
        return ShadowToast.getTextOfLatestToast();
    }

    /**
     * setup runs the activity through its lifecycle up to resumed and visible before it is
     * returned.
     */
    protected static <T extends Activity> T start(Class<T> type, Intent intent) {
        return Robolectric.buildActivity(type, intent).setup().get();
    }

    protected static void type(Activity activity, int id, String text) {
        ((EditText) activity.findViewById(id)).setText(text);
    }

    protected static String text(View parent, int id) {
        return ((TextView) parent.findViewById(id)).getText().toString();
    }

    /**
     * Logs a phone number in through LoginActivity with the code the stand-in sent.
     */
    protected void login(String phone) {
        LoginActivity activity = start(LoginActivity.class, null);
        type(activity, R.id.number_et, phone);
        // The toast marks the reply to the code request, so store.lastCode can afterwards read the
        // code issued for this phone.
        nextToast(() -> activity.findViewById(R.id.code_bt).performClick());
        type(activity, R.id.code_et, store.lastCode(phone));
        activity.findViewById(R.id.login_bt).performClick();
        // The login screen finishing is taken as the sign that the login succeeded.
        waitUntil(activity::isFinishing);
    }
}
