/*
 * Drives the payment screens against the test store. Orders are created through store calls, and
 * the pay screen is started with their id. Each test reads the toast a click raises or the
 * activity it starts next, then checks order state and wallet money back in the store. Wallet
 * payment is checked on both sides of a top-up, Alipay by the answer queued on PayTask, and WeChat
 * Pay up to the point where it gives up. The account screen is checked for its balance tab,
 * recharge packages, records, coupon tab and contact-picked phone. Helpers that read
 * ConfigValue.userInfo need login to have run first.
 */
package com.sysania.bearcarwash;

import android.app.Activity;
import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.Intent;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.net.Uri;
import android.os.Looper;
import android.support.design.widget.TabLayout;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ListView;

import com.alipay.sdk.app.PayTask;
import com.sysania.bearcarwash.activity.AccountActivity;
import com.sysania.bearcarwash.activity.OrderListActivity;
import com.sysania.bearcarwash.activity.PayRecordActivity;
import com.sysania.bearcarwash.activity.SelectPayTypeActivity;
import com.sysania.bearcarwash.activity.SucceedActivity;
import com.sysania.bearcarwash.config.ConfigValue;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowToast;

import java.time.Duration;
import java.util.HashMap;
import java.util.Map;

import stubserver.Store;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

/** Paying an order (wallet, Alipay, WeChat Pay), recharge, coupons and payment records. */
public class PaymentTest extends AppTestBase {

    /** An unpaid wash order of the logged-in user, put in as the booking screens would. */
    private String order() {
        // Map.of gives an immutable map, so it is copied into a HashMap before the car id is put
        // in. The same fields then serve both store calls. Login must have filled
        // ConfigValue.userInfo before this runs.
        Map<String, String> f = new HashMap<>(Map.of("uid", ConfigValue.userInfo.getUid(), "aliceplate", "京A1",
                "encryptpassword", ConfigValue.userInfo.getEncryptPassword(), "aliceserveid", "1"));
        // The car id that Orders/CarAdd answers becomes alicecarid, which Orders/SubmitOrder then
        // receives with the rest; the order id is that second call's data.
        f.put("alicecarid", (String) ((Store.Reply) store.call("Orders/CarAdd", f)).data());
        return (String) ((Store.Reply) store.call("Orders/SubmitOrder", f)).data();
    }

    private SelectPayTypeActivity payScreen(String phone) {
        login(phone);
        // order() runs after login because it reads the logged-in user's uid and password.
        return start(SelectPayTypeActivity.class, new Intent().putExtra("orderid", order()));
    }

    private static String click(View parent, int id) {
        // Returns what nextToast gives for the click, so callers compare it directly with the
        // expected message.
        return nextToast(() -> parent.findViewById(id).performClick());
    }

    private static View row(ListView list, int i) {
        // A null convertView makes the adapter build a fresh row, so the row reflects adapter data
        // whether or not the ListView has laid out children yet.
        return list.getAdapter().getView(i, null, list);
    }

    private static ListView loaded(View page) {
        ListView list = page.findViewById(R.id.listview);
        // Rows arrive asynchronously, so this waits for the adapter to hold at least one before
        // callers read rows.
        waitUntil(() -> list.getAdapter().getCount() > 0);
        return list;
    }

    private static void opened(Activity from, Class<?> type) {
        // getNextStartedActivity takes the intent off the queue, so each call checks the next
        // activity started after the previous check.
        assertEquals(type.getName(), shadowOf(from).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void openOrderIsPaidFromWalletThroughItsPayButton() {
        login("13900070001");
        String id = order();
        OrderListActivity list = start(OrderListActivity.class, null);
        // Lets the main looper run posted work for 200 ms of shadow time before the list is read.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(200));
        ListView orders = list.findViewById(R.id.order_listview);
        waitUntil(() -> orders.getAdapter().getCount() > 1);
        // The pay button of row 0; the intent it starts is what the pay screen below is built
        // from.
        row(orders, 0).findViewById(R.id.button2).performClick();
        SelectPayTypeActivity pay = start(SelectPayTypeActivity.class, shadowOf(list).getNextStartedActivity());

        // Nothing has been topped up yet, so the wallet button only toasts and the order stays in
        // state 0.
        assertEquals("钱包余额不足", click(pay.getWindow().getDecorView(), R.id.qianbao));
        assertEquals("0", store.orderState(id));
        store.topUp("13900070001", 30);
        // With 30 added, paying leaves 5.00, so the order cost 25. The screen finishes, opens
        // SucceedActivity, and the store marks the order 10.
        pay.findViewById(R.id.qianbao).performClick();
        waitUntil(pay::isFinishing);
        opened(pay, SucceedActivity.class);
        assertEquals("10", store.orderState(id));
        assertEquals("5.00", store.walletMoney("13900070001"));

        // Without an orderid extra the screen toasts and finishes at once.
        SelectPayTypeActivity none = start(SelectPayTypeActivity.class, new Intent());
        assertEquals("订单信息有误", ShadowToast.getTextOfLatestToast());
        assertTrue(none.isFinishing());
    }

    @Test
    public void alipayForOrderGoesByThePayTaskAnswer() {
        SelectPayTypeActivity pay = payScreen("13900070002");
        // No answer is queued yet, and the answer PayTask gives counts as failure: a toast and no
        // next screen.
        assertEquals("支付失败", click(pay.getWindow().getDecorView(), R.id.zhifubao));
        assertNull(shadowOf(pay).getNextStartedActivity());
        // Status 8000 leaves the payment unconfirmed, so again no screen opens.
        PayTask.setNextResultForTest("resultStatus={8000};memo={处理中};result={}");
        assertEquals("支付结果确认中", click(pay.getWindow().getDecorView(), R.id.zhifubao));
        assertNull(shadowOf(pay).getNextStartedActivity());
        // Status 9000 is the only answer here that leads on to SucceedActivity.
        PayTask.setNextResultForTest("resultStatus={9000};memo={};result={{\"code\":\"10000\"}}");
        assertEquals("支付成功", click(pay.getWindow().getDecorView(), R.id.zhifubao));
        opened(pay, SucceedActivity.class);
    }

    @Test
    public void weChatForOrderReachesTheSdkSend() {
        // Emptied so the check after the click shows that the screen set the app id itself before
        // trying to send.
        ConfigValue.WeChatAppId = "";
        SelectPayTypeActivity pay = payScreen("13900070003");
        assertEquals("未能打开微信支付", click(pay.getWindow().getDecorView(), R.id.weixin));
        assertEquals("wx0000000000000000", ConfigValue.WeChatAppId);
    }

    @Test
    public void accountShowsBalanceRechargesAndRecords() {
        login("13900070004");
        // The second login comes after the top-up, so whatever login reads is read with the 88.5
        // in place.
        store.topUp("13900070004", 88.5);
        login("13900070004");
        AccountActivity account = start(AccountActivity.class, null);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(200));
        TabLayout tabs = account.findViewById(R.id.tabLayout);
        assertEquals("余额", tabs.getTabAt(0).getText());
        assertEquals("优惠券", tabs.getTabAt(1).getText());
        ViewPager pager = account.findViewById(R.id.viewpager);
        assertEquals(0, pager.getCurrentItem());
        View balance = pager.getChildAt(0);
        ListView packs = loaded(balance);
        // 88.5 is shown as 88元, without its fraction, while the record below keeps 88.50.
        assertEquals("88元", text(balance, R.id.balance));
        assertEquals("100.00元", text(row(packs, 0), R.id.itemname));
        assertEquals("赠送：30.00", text(row(packs, 1), R.id.itemmoney));

        // Position and id both 1: the second package is chosen before paying.
        packs.performItemClick(row(packs, 1), 1, 1);
        // With no PayTask answer queued, the recharge ends as a failed Alipay payment.
        assertEquals("支付失败", click(balance, R.id.alipay));
        ConfigValue.WeChatAppId = "";
        assertEquals("未能打开微信支付", click(balance, R.id.wechat));
        assertEquals("wx0000000000000000", ConfigValue.WeChatAppId);

        balance.findViewById(R.id.record).performClick();
        ListView records = loaded(start(PayRecordActivity.class,
                shadowOf(account).getNextStartedActivity()).getWindow().getDecorView());
        View r = row(records, 0);
        assertEquals("88.50|钱包充值", text(r, R.id.pay_price) + "|" + text(r, R.id.pay_way));
        // No T, so the time is not shown in ISO form with its date-time separator.
        assertFalse(text(r, R.id.pay_time).contains("T"));
        assertTrue(text(r, R.id.number).startsWith("CZ"));
    }

    @Test
    public void rechargeNeedsOnePackageOrATypedAmount() {
        login("13900070005");
        AccountActivity account = start(AccountActivity.class, null);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(200));
        View balance = ((ViewPager) account.findViewById(R.id.viewpager)).getChildAt(0);
        ListView packs = loaded(balance);
        String none = "请选择或输入要充值的金额";
        // Nothing chosen and nothing typed: both pay buttons refuse with the same toast.
        assertEquals(none, click(balance, R.id.alipay));
        packs.performItemClick(row(packs, 0), 0, 0);
        packs.performItemClick(row(packs, 2), 2, 2);
        // Choosing row 2 unticks row 0, so at most one package is chosen; ticking row 2 again
        // below leaves none.
        assertFalse(((CheckBox) row(packs, 0).findViewById(R.id.checkbox)).isChecked());
        assertTrue(((CheckBox) row(packs, 2).findViewById(R.id.checkbox)).isChecked());
        packs.performItemClick(row(packs, 2), 2, 2);
        assertEquals(none, click(balance, R.id.wechat));

        packs.performItemClick(row(packs, 1), 1, 1);
        // Switching to a typed amount hides the packages, and the package chosen just before does
        // not count as an amount.
        balance.findViewById(R.id.renyi).performClick();
        assertEquals(View.GONE, packs.getVisibility());
        assertEquals(none, click(balance, R.id.alipay));
        ((EditText) balance.findViewById(R.id.edit_price)).setText("33");
        // A typed 33 is enough to reach Alipay, which fails without a queued answer.
        assertEquals("支付失败", click(balance, R.id.alipay));
        // Back to packages: neither the typed 33 nor the earlier package is used.
        balance.findViewById(R.id.select).performClick();
        assertEquals(none, click(balance, R.id.alipay));
    }

    @Test
    public void accountOpensOnNamedTabListingCouponsAndPhoneComesFromContact() {
        login("13900070006");
        // The viewpage extra picks which tab the pager opens on, here 1, the coupons.
        AccountActivity account = start(AccountActivity.class, new Intent().putExtra("viewpage", 1));
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(200));
        ViewPager pager = account.findViewById(R.id.viewpager);
        assertEquals(1, pager.getCurrentItem());
        ListView coupons = loaded(pager.getChildAt(1));
        assertEquals(3, coupons.getAdapter().getCount());
        View c = row(coupons, 2);
        assertEquals("美容代金券20元|城东汽车美容", text(c, R.id.item_name) + "|" + text(c, R.id.Business));
        assertFalse(text(c, R.id.indate).contains("T"));

        // Registers the Contacts provider below for the contacts authority, so the picked contact
        // URI resolves to its row.
        Robolectric.setupContentProvider(Contacts.class, "com.android.contacts");
        View balance = pager.getChildAt(0);
        balance.findViewById(R.id.select_contacts).performClick();
        // The picker's own intent is answered with contact 7, as the system picker would answer
        // it.
        shadowOf(account).receiveResult(shadowOf(account).getNextStartedActivityForResult().intent, Activity.RESULT_OK,
                new Intent().setData(Uri.parse("content://com.android.contacts/contacts/7")));
        assertEquals("13911112222", text(balance, R.id.phone));
    }

    /**
     * Answers every query with one row holding an id, a has-phone flag and a number in data1,
     * whatever the URI or selection. Every contacts lookup the screen makes therefore sees the
     * same contact; the other operations do nothing.
     */
    public static class Contacts extends ContentProvider {
        @Override public boolean onCreate() { return true; }
        @Override public Cursor query(Uri u, String[] p, String s, String[] a, String o) {
            MatrixCursor c = new MatrixCursor(new String[] {"_id", "has_phone_number", "data1"});
            c.addRow(new Object[] {"7", "1", "13911112222"});
            return c;
        }
        @Override public String getType(Uri u) { return null; }
        @Override public Uri insert(Uri u, ContentValues v) { return null; }
        @Override public int delete(Uri u, String s, String[] a) { return 0; }
        @Override public int update(Uri u, ContentValues v, String s, String[] a) { return 0; }
    }
}
