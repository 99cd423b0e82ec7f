/*
 * Covers login, the user-info screen, the side menu, the wash-car entry, swipe-to-close and
 * several utility classes. Activities are started by hand from the intents that earlier screens
 * fire, which next finds. The home screen is paused and resumed so it reloads from the server
 * after a change. AddressOf replaces Geocoder so that an address can be derived from coordinates;
 * the location test switches it on with @Config and toggles the location permission.
 */
package com.sysania.bearcarwash;

import android.Manifest;
import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.location.Address;
import android.location.Geocoder;
import android.location.Location;
import android.location.LocationManager;
import android.os.Bundle;
import android.os.Looper;
import android.os.SystemClock;
import android.support.v4.view.GravityCompat;
import android.support.v4.widget.DrawerLayout;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ListView;

import com.sysania.bearcarwash.activity.*;
import com.sysania.bearcarwash.config.ConfigValue;
import com.sysania.bearcarwash.util.*;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowAlertDialog;

import java.time.Duration;
import java.util.Collections;
import java.util.List;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

public class LoginAndMenuTest extends AppTestBase {

    /** The platform's Geocoder, answering with the coordinates it was asked about. */
    @Implements(Geocoder.class)
    public static class AddressOf {
        /**
         * The coordinates become the only address line, so a fix at 30.5, 120.25 reaches the wash
         * screen as the text location "30.5,120.25".
         */
        @Implementation
        protected List<Address> getFromLocation(double lat, double lng, int max) {
            Address a = new Address(null);
            a.setAddressLine(0, lat + "," + lng);
            return Collections.singletonList(a);
        }
    }

    @Test
    public void newUserLogsInFromHomeRenamesAndLogsOut() {
        String phone = "13900041001";
        // Kept as a controller so the test can pause and resume the home screen and then wait for
        // its refreshed values.
        ActivityController<MainActivity> home = Robolectric.buildActivity(MainActivity.class).setup();
        MainActivity main = home.get();
        // While logged out, a tap on washcar should fire a LoginActivity intent; next finds it,
        // and the login screen is started with it.
        main.findViewById(R.id.washcar).performClick();
        LoginActivity login = start(LoginActivity.class, next(main, LoginActivity.class));
        type(login, R.id.number_et, phone);
        assertEquals("验证码已发送", nextToast(() -> login.findViewById(R.id.code_bt).performClick()));
        type(login, R.id.code_et, store.lastCode(phone));
        login.findViewById(R.id.login_bt).performClick();
        waitUntil(login::isFinishing);
        // Pausing then resuming makes the home screen read the logged-in user again; the wait
        // below covers the server round trip.
        home.pause().resume();
        waitUntil(() -> t(main, R.id.me_username).equals(phone));
        // A new account is expected to show a balance of "0" and a coupon count of "3".
        assertEquals("0", t(main, R.id.surplus));
        assertEquals("3", t(main, R.id.coupon));

        main.findViewById(R.id.me_liearLayout).performClick();
        UserInfoActivity info = start(UserInfoActivity.class, next(main, UserInfoActivity.class));
        assertEquals(phone, t(info, R.id.number_et));
        // A name made only of spaces counts as empty, so saving is refused with a toast.
        type(info, R.id.name_et, "  ");
        assertEquals("输入您的名字让我们认识一下吧", nextToast(() -> info.findViewById(R.id.title_rigth_view).performClick()));
        type(info, R.id.name_et, "李四");
        info.findViewById(R.id.title_rigth_view).performClick();
        waitUntil(info::isFinishing);
        home.pause().resume();
        waitUntil(() -> t(main, R.id.me_username).equals("李四"));

        main.findViewById(R.id.me_liearLayout).performClick();
        UserInfoActivity again = start(UserInfoActivity.class, next(main, UserInfoActivity.class));
        assertEquals("李四", t(again, R.id.name_et));
        // Logging out takes effect after a single idle. The "x" defaults make the saved-credential
        // checks fail if a key were absent rather than emptied, and a LoginActivity intent is
        // fired.
        again.findViewById(R.id.quit).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(again.isFinishing());
        assertFalse(ConfigValue.ISLOGIN);
        assertNull(ConfigValue.userInfo);
        assertEquals("", SPUtils.get(main, ConfigValue.UID, "x"));
        assertEquals("", SPUtils.get(main, ConfigValue.ENCRYPTPASSWORD, "x"));
        assertNotNull(next(main, LoginActivity.class));

        // Once the home screen is destroyed, the broadcast must no longer lead it to fire a
        // LoginActivity intent.
        home.destroy();
        again.sendBroadcast(new Intent(ConfigValue.BROADCAST));
        shadowOf(Looper.getMainLooper()).idle();
        assertNull(next(main, LoginActivity.class));
    }

    @Test
    public void loginChecksThePhoneAndTheCode() {
        String phone = "13900042002";
        System.setProperty("http.proxyPort", "1"); // the code and the login go over https alone
        LoginActivity a = start(LoginActivity.class, null);
        View code = a.findViewById(R.id.code_bt), bt = a.findViewById(R.id.login_bt);
        assertEquals("请输入手机号", nextToast(code::performClick));
        // A number that begins with 12 fails validation, so no code is sent, and the login button
        // stays unclickable while the code field is empty.
        type(a, R.id.number_et, "12900042002");
        assertEquals("请输入正确的手机号码", nextToast(code::performClick));
        assertFalse(bt.isClickable());
        type(a, R.id.number_et, phone);
        nextToast(code::performClick);
        // Any code together with a valid number makes the button clickable; the server rejects a
        // wrong code with a toast and no login takes place.
        type(a, R.id.code_et, "1");
        assertTrue(bt.isClickable());
        assertEquals("验证码错误", nextToast(bt::performClick));
        assertFalse(a.isFinishing() || ConfigValue.ISLOGIN);
        // Clearing the number disables the button again, so clickability depends on both fields.
        type(a, R.id.number_et, "");
        assertFalse(bt.isClickable());
        type(a, R.id.number_et, phone);
        type(a, R.id.code_et, store.lastCode(phone));
        bt.performClick();
        waitUntil(a::isFinishing);
        assertTrue(ConfigValue.ISLOGIN);
        assertEquals(phone, ConfigValue.userInfo.getMobile());
        // Login stores the uid and encrypted password in shared preferences, the same pair that
        // logout empties.
        assertEquals(ConfigValue.userInfo.getUid(), SPUtils.get(a, ConfigValue.UID, ""));
        assertEquals(ConfigValue.userInfo.getEncryptPassword(), SPUtils.get(a, ConfigValue.ENCRYPTPASSWORD, ""));
    }

    @Test
    public void titleBarOpensTheMenuWhoseRowsOpenTheirScreens() {
        MainActivity main = start(MainActivity.class, null);
        main.findViewById(R.id.title_left_view).performClick();
        DrawerLayout drawer = main.findViewById(R.id.drawer_layout);
        // The drawer opens with an animation. Each round advances the clock by 20 ms and calls
        // computeScroll to step it, for at most 100 rounds (2 s).
        for (int i = 0; i < 100 && !drawer.isDrawerOpen(GravityCompat.START); i++) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(20));
            drawer.computeScroll();
        }
        assertTrue(drawer.isDrawerOpen(GravityCompat.START));
        ListView list = main.findViewById(R.id.menu_listview);
        // Row 0 opens the orders screen, row 1 the cars screen, and rows 2 to 4 all open
        // WebViewActivity, hence Math.min(i, 2).
        Class<?>[] opens = {OrderListActivity.class, MyCarActivity.class, WebViewActivity.class};
        for (int i = 0; i < 5; i++) {
            list.performItemClick(list.getAdapter().getView(i, null, list), i, i);
            Intent intent = next(main, opens[Math.min(i, 2)]);
            if (i >= 2) {
                // For web rows, the "activity" extra is i - 1 and the URL ends with it: row 3
                // gives 2 and ".../ShowArticle/2".
                assertEquals(i - 1, intent.getIntExtra("activity", 0));
                assertEquals("http://www.service.example/app/Account/ShowArticle/" + (i - 1), intent.getStringExtra("url"));
            }
        }
        main.findViewById(R.id.me_liearLayout).performClick();
        assertNotNull(next(main, UserInfoActivity.class));
        // The balance panel and the coupon panel both open AccountActivity.
        main.findViewById(R.id.surplus_ll).performClick();
        assertNotNull(next(main, AccountActivity.class));
        main.findViewById(R.id.coupon_ll).performClick();
        assertNotNull(next(main, AccountActivity.class));
    }

    @Test
    @Config(shadows = AddressOf.class)
    public void washCarGetsTheLastFixAndItsAddressOnlyWithPermission() {
        Context app = RuntimeEnvironment.getApplication();
        Location fix = new Location(LocationManager.GPS_PROVIDER);
        fix.setLatitude(30.5);
        fix.setLongitude(120.25);
        shadowOf((LocationManager) app.getSystemService(Context.LOCATION_SERVICE)).setLastKnownLocation(LocationManager.GPS_PROVIDER, fix);
        // The permission is denied first, with a fix already stored, to show that the fix is only
        // read once permission is granted.
        shadowOf(RuntimeEnvironment.getApplication()).denyPermissions(Manifest.permission.ACCESS_FINE_LOCATION);
        // Marked as logged in so the washcar tap opens WashCarActivity instead of login.
        ConfigValue.ISLOGIN = true;
        ActivityController<MainActivity> home = Robolectric.buildActivity(MainActivity.class).setup();
        type(home.get(), R.id.miaoshu, "B2-17");
        Bundle e = washCar(home.get());
        // Without the permission, only the typed description arrives; the text location, latitude
        // and longitude extras are empty.
        assertEquals("B2-17|||", e.getString("editlocation") + "|" + e.getString("textlocation") + "|" + e.getString("latitude") + "|" + e.getString("longitude"));
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION);
        // Pausing and resuming makes the home screen read the now-permitted last fix, and
        // AddressOf turns it into the address text.
        home.pause().resume();
        e = washCar(home.get());
        assertEquals("B2-17|30.5,120.25|30.5|120.25", e.getString("editlocation") + "|" + e.getString("textlocation") + "|" + e.getString("latitude") + "|" + e.getString("longitude"));
    }

    @Test
    public void swipeFromTheEnabledEdgePastTheThresholdCloses() {
        // A swipe that starts at x 5 and moves 195 px closes the screen, a 55 px move from the
        // same edge does not, and a start at x 100 or 120 does not, so the threshold lies between
        // 55 and 195 px from the edge.
        assertTrue(swipe(start(LoginActivity.class, null), 5, 200));
        assertFalse(swipe(start(LoginActivity.class, null), 5, 60));
        assertFalse(swipe(start(LoginActivity.class, null), 100, 300));
        assertTrue(swipe(start(UserInfoActivity.class, null), 5, 200));
        assertFalse(swipe(start(UserInfoActivity.class, null), 120, 300));
    }

    @Test
    public void utilityRules() {
        // Numbers beginning with 13 and 19 are accepted; null, empty, a 12 prefix, 10 or 12
        // digits, a letter and a +86 prefix are all rejected.
        assertTrue(CheckUtil.isMobileNO("13900041234") && CheckUtil.isMobileNO("19912345678"));
        for (String bad : new String[]{null, "", "12900041234", "1390004123", "139000412345", "1390004123a", "+8613900041234"}) {
            assertFalse(bad, CheckUtil.isMobileNO(bad));
        }
        // February has 29 days in 2024 and 2000 but 28 in 1900 and 2023, so the century rule is
        // applied.
        assertEquals(29, Utils.getDayNumber(2024, 2));
        assertEquals(29, Utils.getDayNumber(2000, 2));
        assertEquals(28, Utils.getDayNumber(1900, 2));
        assertEquals(28, Utils.getDayNumber(2023, 2));
        assertEquals(30, Utils.getDayNumber(2023, 11));
        assertEquals(31, Utils.getDayNumber(2023, 12));
        // Values are formatted with exactly two decimals, so 9.5 becomes "9.50".
        assertEquals("35.00", Utils.getDouble(35.0));
        assertEquals("9.50", Utils.getDouble(9.5));

        Activity a = start(LoginActivity.class, null), b = start(LoginActivity.class, null);
        boolean[] confirmed = {false};
        // The negative button is clicked first and must leave the listener unrun; the positive
        // button then runs it. Either button dismisses the dialog.
        for (int button : new int[]{AlertDialog.BUTTON_NEGATIVE, AlertDialog.BUTTON_POSITIVE}) {
            Utils.showDialog(a, "提示", "确定吗？", (d, w) -> confirmed[0] = true);
            AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
            assertFalse(confirmed[0]);
            dialog.getButton(button).performClick();
            shadowOf(Looper.getMainLooper()).idle();
            assertFalse(dialog.isShowing());
        }
        assertTrue(confirmed[0]);

        // finishActivity finishes only the activity it is given; finishAllActivity then finishes
        // the rest that were registered.
        AppManager.getAppManager().addActivity(a);
        AppManager.getAppManager().addActivity(b);
        AppManager.getAppManager().finishActivity(a);
        assertTrue(a.isFinishing() && !b.isFinishing());
        AppManager.getAppManager().finishAllActivity();
        assertTrue(b.isFinishing());
    }

    private static Bundle washCar(MainActivity main) {
        main.findViewById(R.id.washcar).performClick();
        return next(main, WashCarActivity.class).getExtras();
    }

    /**
     * Sends four events along y 300: a down at from, moves to the midpoint and to to, and an up at
     * to. For 5 to 200 the midpoint is 102. Returns whether the activity began finishing.
     */
    private static boolean swipe(Activity a, int from, int to) {
        View decor = a.getWindow().getDecorView();
        long t = SystemClock.uptimeMillis();
        int[] actions = {MotionEvent.ACTION_DOWN, MotionEvent.ACTION_MOVE, MotionEvent.ACTION_MOVE, MotionEvent.ACTION_UP};
        int[] xs = {from, (from + to) / 2, to, to};
        for (int i = 0; i < 4; i++) {
            decor.dispatchTouchEvent(MotionEvent.obtain(t, t + 10 * i, actions[i], xs[i], 300, 0));
        }
        return a.isFinishing();
    }

    /** The latest screen of that class the activity started, or null. */
    private static Intent next(Activity a, Class<?> type) {
        // getNextStartedActivity consumes each intent, so intents of other classes queued before
        // the match are dropped, and asking again for the same class gives null.
        for (Intent i; (i = shadowOf(a).getNextStartedActivity()) != null; ) {
            if (i.getComponent() != null && i.getComponent().getClassName().equals(type.getName())) {
                return i;
            }
        }
        return null;
    }

    private static String t(Activity a, int id) {
        return text(a.getWindow().getDecorView(), id);
    }
}
