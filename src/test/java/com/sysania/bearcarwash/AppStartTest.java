/*
 * Robolectric tests that start the app's screens through the helpers of AppTestBase. One walks
 * every activity in the package info and checks that each is still running after it starts. The
 * other checks that a failed request shows up as a toast and that a logged-out reply opens
 * LoginActivity.
 */
package com.sysania.bearcarwash;

import android.app.Activity;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.PackageManager;

import com.sysania.bearcarwash.activity.MainActivity;
import com.sysania.bearcarwash.activity.ServeItemActivity;
import com.sysania.bearcarwash.activity.LoginActivity;
import com.sysania.bearcarwash.model.MyCarModel;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

public class AppStartTest extends AppTestBase {

    /**
     * Every screen of the manifest starts, given what its callers hand it; the launcher is MainActivity.
     */
    @Test
    public void everyActivityInTheManifestStarts() throws Exception {
        login("13900000001");
        PackageManager pm = RuntimeEnvironment.getApplication().getPackageManager();
        ActivityInfo[] activities = pm.getPackageInfo("com.sysania.bearcarwash", PackageManager.GET_ACTIVITIES).activities;
        // A floor on the count makes the test fail if the package info lists fewer activities than
        // this, instead of passing over a short or empty loop.
        assertTrue(activities.length >= 22);
        for (ActivityInfo info : activities) {
            Intent intent = new Intent().setClassName(info.packageName, info.name);
            // Every activity gets the same extras, so screens that read an order id, prices or a
            // car find them.
            intent.putExtra("orderid", "1");
            intent.putExtra("needprice", "10.0");
            intent.putExtra("serveprice", "10.0");
            intent.putExtra("carinfo", new MyCarModel.MyCar());
            Activity activity = start(Class.forName(info.name).asSubclass(Activity.class), intent);
            // An activity that calls finish while starting fails the check, with its class name as
            // the failure message.
            assertFalse(info.name, activity.isFinishing());
        }
        Intent launcher = pm.getLaunchIntentForPackage("com.sysania.bearcarwash");
        assertEquals(MainActivity.class.getName(), launcher.getComponent().getClassName());
    }

    /**
     * A call that can't reach the server shows the user a message; one whose user is not logged in
     * (code 2) sends the user to the login screen.
     */
    @Test
    public void failedCallsReachTheScreen() {
        System.setProperty("https.proxyPort", "1");
        ServeItemActivity offline = start(ServeItemActivity.class, null);
        waitUntil(() -> ShadowToast.shownToastCount() > 0);
        // This is the text ExceptionHelper gives for UnknownHostException or ConnectException,
        // which it reaches only when the device reports a connected network.
        assertEquals("无法连接服务器，请稍后再试", ShadowToast.getTextOfLatestToast());

        pointAtStandIn();
        ServeItemActivity loggedOut = start(ServeItemActivity.class, null);
        waitUntil(() -> shadowOf(loggedOut).peekNextStartedActivity() != null);
        assertEquals(LoginActivity.class.getName(), shadowOf(loggedOut).getNextStartedActivity().getComponent().getClassName());
    }
}
