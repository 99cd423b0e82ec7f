/*
 * Walks the booking flow end to end. A helper logs in, stores one car and opens WashCarActivity
 * from MainActivity. Each picker (car, time, services, coupons) is then opened from a button,
 * answered, and its result fed back to the booking screen. The field sent holds the intent of the
 * last child opened, and done and car deliver the child's result against it, so a child must be
 * opened through open before its result is passed back. Further tests exercise the time wheels,
 * the service list and the coupon list on their own, checking the result code and extras each
 * returns.
 */
package com.sysania.bearcarwash;

import android.app.Activity;
import android.app.Dialog;
import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.Intent;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.net.Uri;
import android.os.Bundle;
import android.os.Looper;
import android.view.MotionEvent;
import android.view.View;
import android.widget.CheckBox;
import android.widget.ListView;

import com.sysania.bearcarwash.activity.*;
import com.sysania.bearcarwash.config.ConfigValue;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import java.time.Duration;
import java.time.LocalDateTime;
import java.time.YearMonth;
import java.time.format.DateTimeFormatter;
import java.util.Map;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

/** Booking a wash from MainActivity's 我要洗车: the pickers, the order and its payment. */
public class WashCarTest extends AppTestBase {

    /** The phone's contacts: one contact, id 7, with one number. */
    public static class Contacts extends ContentProvider {
        public boolean onCreate() { return true; }
        public Cursor query(Uri u, String[] p, String s, String[] a, String o) {
            // The picked contact lives under /contacts and gets the id, name and has-number
            // columns. Any other URI gets a single data1 column holding the number, which is the
            // phone the booking screen ends up showing.
            boolean contact = u.getPath().startsWith("/contacts");
            MatrixCursor c = new MatrixCursor(contact ? new String[]{"_id", "display_name", "has_phone_number"} : new String[]{"data1"});
            c.addRow(contact ? new Object[]{7, "张三", 1} : new Object[]{"13811112222"});
            return c;
        }
        public String getType(Uri u) { return null; }
        public Uri insert(Uri u, ContentValues v) { return null; }
        public int delete(Uri u, String s, String[] a) { return 0; }
        public int update(Uri u, ContentValues v, String s, String[] a) { return 0; }
    }

    /**
     * Intent of the child last started through open or the contact click; receiveResult needs it
     * to route a child's answer back to its caller.
     */
    private Intent sent;

    private static String t(Activity a, int id) { return text(a.getWindow().getDecorView(), id); }

    private static void click(Activity a, int id) { a.findViewById(id).performClick(); }

    private <T extends Activity> T open(Activity from, int id, Class<T> c) {
        click(from, id);
        // getNextStartedActivity removes the intent from the queue, so it is kept in sent for the
        // later receiveResult.
        sent = shadowOf(from).getNextStartedActivity();
        assertEquals(c.getName(), sent.getComponent().getClassName());
        return start(c, sent);
    }

    /** "完成" on the child closes it with this code, and its answer goes to the caller. */
    private void done(Activity from, Activity child, int code) {
        // The code and result intent are read from the child's shadow after it finishes. They are
        // then replayed on the caller with the request intent kept in sent.
        click(child, R.id.title_rigth_view);
        assertTrue(child.isFinishing());
        assertEquals(code, shadowOf(child).getResultCode());
        shadowOf(from).receiveResult(sent, code, shadowOf(child).getResultIntent());
    }

    private static ListView rows(Activity a, int n) {
        ListView l = a.findViewById(R.id.listview);
        // Rows load asynchronously. Once enough have arrived, idling the main looper lets posted
        // work run before callers use getChildAt or click rows.
        waitUntil(() -> l.getAdapter().getCount() >= n);
        shadowOf(Looper.getMainLooper()).idle();
        return l;
    }

    private static void drag(View v, float dy) {
        // A down then an up at the same x, dy pixels apart, with no move events and zero
        // timestamps. As the tests use it, ±5000 runs a wheel to an end and 40 moves it one row.
        v.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 10, 100, 0));
        v.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_UP, 10, 100 + dy, 0));
    }

    /** A logged-in user with one car, on the booking screen opened from MainActivity. */
    private WashCarActivity booking(String phone, String place) {
        login(phone);
        store.call("Orders/CarAdd", Map.of("uid", ConfigValue.userInfo.getUid(),
                "encryptpassword", ConfigValue.userInfo.getEncryptPassword(), "aliceplate", "京A12345"));
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions("android.permission.ACCESS_FINE_LOCATION");
        MainActivity main = start(MainActivity.class, null);
        // The place typed on MainActivity reaches the booking screen; an empty one later triggers
        // the parking-place check.
        type(main, R.id.miaoshu, place);
        return open(main, R.id.washcar, WashCarActivity.class);
    }

    private void car(WashCarActivity w) {
        MyCarActivity cars = open(w, R.id.select_car, MyCarActivity.class);
        // No 完成 is clicked here: the code and intent the row click left on MyCarActivity are
        // passed back as they are.
        rows(cars, 1).performItemClick(null, 0, 0);
        shadowOf(w).receiveResult(sent, shadowOf(cars).getResultCode(), shadowOf(cars).getResultIntent());
    }

    /**
     * EditTimeActivity answers with result code 5, taken as it opens at the current time.
     */
    private void time(WashCarActivity w) { done(w, open(w, R.id.select_time, EditTimeActivity.class), 5); }

    /** Ticks the first n services and the coupons at these rows. */
    private void items(WashCarActivity w, int n, int... coupons) {
        ServeItemActivity items = open(w, R.id.select_itemname, ServeItemActivity.class);
        ListView l = rows(items, 4);
        // Services are ticked by clicking the laid-out child views, unlike coupons, which go
        // through performItemClick by position.
        for (int i = 0; i < n; i++) l.getChildAt(i).performClick();
        done(w, items, 3);
        CouponActivity c = open(w, R.id.select_coupon, CouponActivity.class);
        l = rows(c, 3);
        for (int i : coupons) l.performItemClick(null, i, i);
        done(w, c, 4);
    }

    /** A contact, a car, a time, two services and a coupon; the wallet is short, then covers it. */
    @Test
    public void bookPayFromWalletAndSeeTheOrder() {
        String phone = "13900061001";
        WashCarActivity w = booking(phone, "B2车库");
        // Registers the provider above so the picked contact URI is answered.
        Robolectric.setupContentProvider(Contacts.class, "com.android.contacts");
        click(w, R.id.select_contacts);
        sent = shadowOf(w).getNextStartedActivity();
        assertEquals(Intent.ACTION_PICK, sent.getAction());
        // Answers the ACTION_PICK request with contact 7, whose name and number then fill the
        // form.
        shadowOf(w).receiveResult(sent, Activity.RESULT_OK, new Intent().setData(Uri.parse("content://com.android.contacts/contacts/7")));
        assertEquals("张三", t(w, R.id.contacts));
        assertEquals("13811112222", t(w, R.id.mobile));
        car(w);
        time(w);
        // Two services and the coupon at row 1.
        items(w, 2, 1);
        assertEquals("京A12345", t(w, R.id.carinfo));
        assertEquals("洗车立减5元", t(w, R.id.coupon));
        // 25.00 + 45.00 = 70.00, less the 5元 coupon, gives ￥65.00.
        assertEquals("￥65.00", t(w, R.id.needpay));

        click(w, R.id.sure);
        waitUntil(() -> shadowOf(w).peekNextStartedActivity() != null);
        PayActivity pay = start(PayActivity.class, shadowOf(w).getNextStartedActivity());
        assertEquals("京A12345", t(pay, R.id.chepai));
        assertEquals(t(w, R.id.time), t(pay, R.id.yuyueshijian));
        assertEquals("标准洗车（￥25.00）+精致洗车（￥45.00）", t(pay, R.id.fuwuxiangmu));
        assertEquals("70.00元", t(pay, R.id.dingdanjine));
        assertEquals("￥65.00", t(pay, R.id.needpay));
        assertEquals("（余额￥0.00）", t(pay, R.id.balance));
        // The dialog already shown on opening the pay screen. After the short-wallet toast it is
        // still the latest, so no new dialog was opened.
        Dialog asked = ShadowDialog.getLatestDialog();
        assertEquals("钱包余额不足", nextToast(() -> click(pay, R.id.ensure)));
        assertSame(asked, ShadowDialog.getLatestDialog());

        store.topUp(phone, 100);
        // After the top-up, MainActivity is started again, and the test waits for ConfigValue's
        // wallet figure to read 100.00 before paying.
        start(MainActivity.class, null);
        waitUntil(() -> ConfigValue.userInfo.getWalletMoney().equals("100.00"));
        click(pay, R.id.ensure);
        waitUntil(() -> shadowOf(pay).peekNextStartedActivity() != null);
        assertEquals(SucceedActivity.class.getName(), shadowOf(pay).getNextStartedActivity().getComponent().getClassName());
        assertTrue(w.isFinishing() && pay.isFinishing());
        // 100 topped up minus 65 paid leaves 35.00; both the booking and pay screens have
        // finished.
        assertEquals("35.00", store.walletMoney(phone));

        OrderListActivity orders = start(OrderListActivity.class, null);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(200));
        ListView l = orders.findViewById(R.id.order_listview);
        waitUntil(() -> l.getAdapter().getCount() > 1);
        View row = l.getAdapter().getView(0, null, l);
        // Service names are joined with +, and the row reports the order as paid.
        assertEquals("标准洗车+精致洗车", text(row, R.id.item_name));
        assertEquals("已付款", text(row, R.id.order_state));
    }

    @Test
    public void submitChecksFieldsInOrderAndAFreeOrderIsPaidFromTheWallet() {
        WashCarActivity w = booking("13900062002", "");
        // The mobile field is cleared so the phone check is reached in its turn.
        type(w, R.id.mobile, "");
        String[] toasts = {"请填写联系人", "请填写联系人电话", "请选择车辆", "请填写车辆的停放地点", "请选择服务时间", "请至少选择一个服务"};
        Runnable[] fills = {() -> type(w, R.id.contacts, "李四"), () -> type(w, R.id.mobile, "13900062002"), () -> car(w),
                () -> type(w, R.id.miaoshu, "B2车库"), () -> time(w), () -> items(w, 1, 0, 2)};
        // Each submit must raise exactly the next missing-field toast, and filling that field
        // moves the check on, which pins the order of the checks.
        for (int i = 0; i < toasts.length; i++) {
            assertEquals(toasts[i], nextToast(() -> click(w, R.id.sure)));
            fills[i].run();
        }
        // One service at 25.00, with coupons at rows 0 and 2 (10元 and 20元, as the coupon test
        // below shows), gives 25 − 30. This is shown as ￥0.00 rather than a negative amount.
        assertEquals("￥0.00", t(w, R.id.needpay));
        click(w, R.id.sure);
        waitUntil(() -> shadowOf(w).peekNextStartedActivity() != null);
        // A zero total skips PayActivity and opens SucceedActivity straight from the booking
        // screen, with the wallet left at 0.00.
        assertEquals(SucceedActivity.class.getName(), shadowOf(w).getNextStartedActivity().getComponent().getClassName());
        assertTrue(w.isFinishing());
        assertEquals("0.00", store.walletMoney("13900062002"));
    }

    /** Month 01, last day, then month 02: the day becomes February's last, as on its wheel. */
    @Test
    public void timeWheelsStartAtNowAndTheDayFollowsTheMonth() {
        LocalDateTime before = LocalDateTime.now();
        EditTimeActivity e = start(EditTimeActivity.class, null);
        LocalDateTime after = LocalDateTime.now();
        String shown = t(e, R.id.serve_day) + " " + t(e, R.id.serve_time);
        DateTimeFormatter f = DateTimeFormatter.ofPattern("MM/dd HH:mm");
        // Now is read before and after starting, so a minute that turns over during start still
        // matches one of them.
        assertTrue(shown, shown.equals(before.format(f)) || shown.equals(after.format(f)));
        drag(e.findViewById(R.id.month_pv), 5000);
        drag(e.findViewById(R.id.day_pv), -5000);
        // Month run to its first value, 01, and day to its last, 31.
        assertEquals("01/31", t(e, R.id.serve_day));
        drag(e.findViewById(R.id.month_pv), -40);
        int year = after.getYear() + (after.getMonthValue() > 2 ? 1 : 0); // a month already past is next year's
        // Moving the month one row to 02 clamps day 31 to February's length: 28, or 29 in a leap
        // year.
        assertEquals("02/" + YearMonth.of(year, 2).lengthOfMonth(), t(e, R.id.serve_day));
        // Hour run to its end, then -120 moves three rows, three times the -40 month step,
        // reaching 03; minutes run to 59.
        drag(e.findViewById(R.id.hour_pv), 5000);
        drag(e.findViewById(R.id.hour_pv), -120);
        drag(e.findViewById(R.id.minute_pv), -5000);
        assertEquals("03:59", t(e, R.id.serve_time));
        click(e, R.id.title_rigth_view);
        assertEquals(5, shadowOf(e).getResultCode());
        // The time comes back under servetime as year/MM/dd HH:mm with seconds 00.
        assertEquals(year + "/02/" + YearMonth.of(year, 2).lengthOfMonth() + " 03:59:00",
                shadowOf(e).getResultIntent().getStringExtra("servetime"));
    }

    @Test
    public void serviceRowsTickAndUntickAndTheirPricesAreSummed() {
        login("13900063003");
        ServeItemActivity s = start(ServeItemActivity.class, null);
        ListView l = rows(s, 4);
        // With nothing ticked, 完成 keeps the screen open.
        click(s, R.id.title_rigth_view);
        assertFalse(s.isFinishing());
        // Rows 0, 1 and 2 are ticked, then clicking 1 again unticks it, leaving 0 and 2.
        for (int i : new int[]{0, 1, 2, 1}) l.getChildAt(i).performClick();
        assertFalse(((CheckBox) l.getChildAt(1).findViewById(R.id.checkbox)).isChecked());
        View ticked = l.getChildAt(0); // reused for an unticked row, then for its own again
        // The tick comes from the row's data, not the recycled view: row 0's view shows row 3
        // unticked and row 0 ticked again.
        assertFalse(((CheckBox) l.getAdapter().getView(3, ticked, l).findViewById(R.id.checkbox)).isChecked());
        assertTrue(((CheckBox) l.getAdapter().getView(0, ticked, l).findViewById(R.id.checkbox)).isChecked());
        click(s, R.id.title_rigth_view);
        assertEquals(3, shadowOf(s).getResultCode());
        Bundle b = shadowOf(s).getResultIntent().getExtras();
        // Ids of rows 0 and 2 are joined by a comma. 25.00 + 60.00 gives 85.0, the price as a
        // double's string.
        assertEquals("1,3", b.getString("serveid"));
        assertEquals("标准洗车（￥25.00）+内饰清洁（￥60.00）", b.getString("servename"));
        assertEquals("85.0", b.getString("serveprice"));
    }

    /** Left once without "完成" first; then 10元 is replaced by 5元 of the same business. */
    @Test
    public void couponsOnePerBusinessKeptOnReopen() {
        login("13900064004");
        CouponActivity c = start(CouponActivity.class, null);
        rows(c, 3);
        // Left via the back view without 完成 before a second opening.
        click(c, R.id.title_left_view);
        c = start(CouponActivity.class, null);
        ListView l = rows(c, 3);
        // Rows 0 and 1 share a business, so ticking 1 after 0 drops 0, and 5 + 20 = 25.0.
        for (int i : new int[]{0, 2, 1}) l.performItemClick(null, i, i);
        click(c, R.id.title_rigth_view);
        assertEquals(4, shadowOf(c).getResultCode());
        Bundle b = shadowOf(c).getResultIntent().getExtras();
        assertEquals("25.0", b.getString("couponprice"));
        // The id and name order is not fixed, so only the id count and either name order are
        // checked.
        assertEquals(2, b.getString("couponid").split(",").length);
        assertTrue(b.getString("couponname").matches("洗车立减5元\\+美容代金券20元|美容代金券20元\\+洗车立减5元"));
        CouponActivity again = start(CouponActivity.class, null);
        ListView k = rows(again, 3);
        // The choice confirmed with 完成 is shown again on reopening: rows 1 and 2 ticked, row 0
        // not.
        for (int i = 0; i < 3; i++) {
            View row = k.getAdapter().getView(i, null, k);
            assertEquals(i > 0, ((CheckBox) row.findViewById(R.id.checkbox)).isChecked());
        }
    }
}
