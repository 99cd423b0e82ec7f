/*
 * Covers the two-tab order list, order details and commenting against the server. order books
 * orders through the store and moves each one on by n steps; user logs in and tops up the account
 * first. open starts OrderListActivity in touch mode and waits until each tab shows either more
 * than its footer row or its empty layout. Rows are driven by button clicks, confirm dialogs,
 * synthetic drags and looper idles, and next checks the class of each screen that gets started.
 */
package com.sysania.bearcarwash;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.os.Looper;
import android.support.design.widget.TabLayout;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.*;
import android.widget.*;

import androidx.test.platform.app.InstrumentationRegistry;

import com.sysania.bearcarwash.activity.*;
import com.sysania.bearcarwash.util.SPUtils;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;

import java.lang.reflect.Method;
import java.time.Duration;
import java.util.*;

import stubserver.Store;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

public class OrderListTest extends AppTestBase {

    /**
     * Set by open; the tests read started intents from it.
     */
    private OrderListActivity activity;

    /** Test data: books an order of the logged-in user, moved on by n of pay, dispatch, wash, finish. */
    static String order(Store store, int n) {
        Map<String, String> f = new HashMap<>();
        // The uid and encrypted password are read from the preferences where login saved them,
        // under the same names the server's form fields use.
        for (String k : new String[]{"uid", "encryptpassword"}) f.put(k, (String) SPUtils.get(RuntimeEnvironment.getApplication(), k, ""));
        f.put("aliceplate", "A1");
        // Each order gets a new car. The reply data of CarAdd is taken as the car id, and that of
        // SubmitOrder as the order id.
        f.put("alicecarid", (String) ((Store.Reply) store.call("Orders/CarAdd", f)).data());
        f.put("aliceserveid", "1");
        f.put("PayType", "10");
        String id = (String) ((Store.Reply) store.call("Orders/SubmitOrder", f)).data();
        f.put("aliceoid", id);
        // Steps are cumulative: n = 0 leaves the order unpaid, n = 3 pays, dispatches and starts
        // the wash, and n = 4 also finishes it.
        if (n > 0) store.call("Orders/PayOrder", f);
        if (n > 1) store.dispatch(id);
        if (n > 2) store.startWash(id);
        if (n > 3) store.finish(id);
        return id;
    }

    /**
     * Unlike the helper in LoginAndMenuTest, this takes only the very next intent and fails if it
     * belongs to another class.
     */
    static Intent next(Activity from, Class<?> type) {
        Intent intent = shadowOf(from).getNextStartedActivity();
        assertEquals(type.getName(), intent.getComponent().getClassName());
        return intent;
    }

    /** Opens 我的订单 in touch mode; gives the two tabs once both have loaded. */
    private View[] open() {
        // Set before the activity starts so its views are created in touch mode.
        InstrumentationRegistry.getInstrumentation().setInTouchMode(true);
        activity = start(OrderListActivity.class, null);
        // The idle lets the pager attach both tab fragments before their views are read.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(200));
        FragmentPagerAdapter pages = (FragmentPagerAdapter) ((ViewPager) activity.findViewById(R.id.viewpager)).getAdapter();
        View[] tabs = {pages.getItem(0).getView(), pages.getItem(1).getView()};
        waitUntil(() -> loaded(tabs[0]) && loaded(tabs[1]));
        return tabs;
    }

    private static boolean loaded(View tab) {
        // More than 1 because the footer counts as a row of the list.
        return list(tab).getCount() > 1 || tab.findViewById(R.id.null_layout).isShown();
    }

    private static ListView list(View tab) {
        return tab.findViewById(R.id.order_listview);
    }

    private void user(String phone) {
        login(phone);
        store.topUp(phone, 25);
    }

    private static void drag(View view, int... ys) {
        for (int i = 0; i < ys.length; i++) {
            // The first point is a down, the last an up, and any in between are moves; drag(v, 50,
            // 70, 400, 400) sends a down, two moves and an up.
            int action = i == 0 ? MotionEvent.ACTION_DOWN : i < ys.length - 1 ? MotionEvent.ACTION_MOVE : MotionEvent.ACTION_UP;
            view.dispatchTouchEvent(MotionEvent.obtain(0, 0, action, 100, ys[i], 0));
        }
    }

    private static void confirm(View row, String question) {
        row.findViewById(R.id.button1).performClick();
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals(question, shadowOf(dialog).getMessage());
        dialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
    }

    @Test
    public void bothTabsLoadPageByPage() throws Exception {
        user("13900000801");
        order(store, 4);
        for (int i = 0; i < 12; i++) order(store, 0);
        View[] tabs = open();
        TabLayout t = activity.findViewById(R.id.tabLayout);
        assertEquals("进行中", t.getTabAt(0).getText());
        assertEquals("已完成", t.getTabAt(1).getText());
        ListView all = list(tabs[0]), done = list(tabs[1]);
        assertEquals(11, all.getCount()); // 10 rows and the footer
        // All 13 orders appear in this tab, the finished one included: 10 on the first page, then
        // 3 more, plus the footer, makes 14. After that the footer reports that everything is
        // loaded.
        tabs[0].findViewById(R.id.text_more).performClick();
        waitUntil(() -> all.getCount() == 14);
        assertEquals("全部加载完成", text(tabs[0], R.id.text_more));
        // pull down; Robolectric skips the spinner animation's end, which calls refresh
        ViewGroup refresh = tabs[0].findViewById(R.id.swipe_RefreshLayout);
        drag(refresh, 50, 70, 400, 400);
        Method end = View.class.getDeclaredMethod("onAnimationEnd");
        end.setAccessible(true);
        // Child 1 of the refresh layout is the view whose animation end is called through
        // reflection, which drops the list back to its first page of 11.
        end.invoke(refresh.getChildAt(1));
        waitUntil(() -> all.getCount() == 11);
        // Selecting the footer row puts the list at its end, so an upward drag there loads the
        // next page again.
        all.setSelection(10);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
        drag(refresh, 300, 200, 100); // pull up at the end
        waitUntil(() -> all.getCount() == 14);
        // The finished tab holds the one finished order plus the footer.
        assertEquals(2, done.getCount());
        assertEquals("已完成", text(done.getChildAt(0), R.id.order_state));
    }

    @Test
    public void unpaidOrderIsCancelledThenDeleted() {
        user("13900000802");
        // One order is being washed and two are unpaid, so nothing is finished and the second tab
        // shows its empty layout.
        String washing = order(store, 3), unpaid = order(store, 0);
        order(store, 0);
        View[] tabs = open();
        assertTrue(tabs[1].findViewById(R.id.null_layout).isShown()); // nothing finished
        ListView all = list(tabs[0]);
        // Newest orders come first, so row 0 is the last unpaid order booked; it is cancelled,
        // then deleted.
        confirm(all.getChildAt(0), "确认取消订单吗？");
        waitUntil(() -> "已取消".equals(text(all.getChildAt(0), R.id.order_state)));
        confirm(all.getChildAt(0), "确认删除订单吗？");
        // 3 = the two remaining orders plus the footer.
        waitUntil(() -> all.getCount() == 3);
        View row = all.getChildAt(0); // the unpaid order, in the row the deleted one used
        // On an unpaid row, button2 is visible and starts payment with the order id.
        assertEquals(View.VISIBLE, row.findViewById(R.id.button2).getVisibility());
        row.findViewById(R.id.button2).performClick();
        assertEquals(unpaid, next(activity, SelectPayTypeActivity.class).getStringExtra("orderid"));
        View washRow = all.getChildAt(1);
        // A row whose wash is under way labels button1 as details, and the button opens
        // OrderInfoActivity.
        assertEquals("详情", text(washRow, R.id.button1));
        washRow.findViewById(R.id.button1).performClick();
        assertEquals(washing, next(activity, OrderInfoActivity.class).getStringExtra("orderid"));
        // Clicking the row itself also opens the details.
        all.performItemClick(row, 0, 0);
        assertEquals(unpaid, next(activity, OrderInfoActivity.class).getStringExtra("orderid"));
    }

    /** Photos Picasso has set; it hands them over in 200 ms batches. */
    private static int photos(GridView grid) {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50));
        int n = 0;
        for (int i = 0; i < grid.getChildCount(); i++) {
            Object image = ((ImageView) grid.getChildAt(i).findViewById(R.id.imageview)).getDrawable();
            // Drawables are counted by class name, so only images that Picasso has set count.
            n += image != null && image.getClass().getSimpleName().equals("PicassoDrawable") ? 1 : 0;
        }
        return n;
    }

    /** A tap on the footer beside its text. */
    private static void tapFooter(ListView list) {
        // The last child is the footer. x = 2 at its left edge, 2 px below its top, keeps the tap
        // off the footer's own text.
        View footer = list.getChildAt(list.getChildCount() - 1);
        for (int action : new int[]{MotionEvent.ACTION_DOWN, MotionEvent.ACTION_UP}) {
            list.dispatchTouchEvent(MotionEvent.obtain(0, 0, action, 2, footer.getTop() + 2, 0));
        }
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(500));
    }

    /** On both tabs a later page that fails leaves the footer ready, and the next load asks for it again. */
    @Test
    public void failedPageIsAskedForAgain() {
        user("13900000804");
        store.topUp("13900000804", 300);
        for (int i = 0; i < 12; i++) order(store, 4);
        View[] tabs = open();
        // Kept so the port can be restored after each forced failure; port 1 makes https
        // connections fail.
        String port = System.getProperty("https.proxyPort");
        for (View tab : tabs) {
            View more = tab.findViewById(R.id.text_more);
            System.setProperty("https.proxyPort", "1");
            assertEquals("无法连接服务器，请稍后再试", nextToast(more::performClick));
            assertEquals(View.VISIBLE, more.getVisibility());
            assertEquals(View.GONE, tab.findViewById(R.id.load_progress_bar).getVisibility());
            System.setProperty("https.proxyPort", port);
            more.performClick();
            // 13 = the 12 orders plus the footer, which shows that the retried page arrived on
            // this tab.
            waitUntil(() -> list(tab).getCount() == 13);
        }
    }

    @Test
    public void finishedOrderShowsDetailsAndTakesComment() {
        user("13900000803");
        String id = order(store, 4);
        View[] tabs = open();
        ListView done = list(tabs[1]);
        View row = done.getChildAt(0);
        for (View tab : tabs) {
            // With a single order, a footer tap must start nothing; this is checked once for both
            // tabs by the null intent below.
            tapFooter(list(tab)); // no order: nothing opens
            View rate = list(tab).getChildAt(0).findViewById(R.id.button2);
            // Text and visibility are compared in one string so that a failure shows both.
            assertEquals("评价 " + View.VISIBLE, ((TextView) rate).getText() + " " + rate.getVisibility());
        }
        assertNull(shadowOf(activity).getNextStartedActivity());
        done.performItemClick(row, 0, 0);
        OrderInfoActivity info = start(OrderInfoActivity.class, next(activity, OrderInfoActivity.class));
        ListView steps = info.findViewById(R.id.step_listview);
        waitUntil(() -> steps.getChildCount() == 5); // the whole timeline inside the scroll view
        // The detail screen repeats the order number shown in the list row.
        assertEquals(text(row, R.id.order_number), text(steps.getRootView(), R.id.order_number));
        TextView first = steps.getChildAt(0).findViewById(R.id.tv_route_info);
        assertEquals("洗车完成", first.getText().toString());
        // The top step is the completed wash, drawn in the order_info colour.
        assertEquals(info.getResources().getColor(R.color.order_info), first.getCurrentTextColor());
        // Polled because the photos arrive in batches: 2 are expected in the first grid and 1 in
        // the second.
        waitUntil(() -> photos(info.findViewById(R.id.gridview1)) == 2 && photos(info.findViewById(R.id.gridview2)) == 1);

        row.findViewById(R.id.button2).performClick(); // its comment button
        CommentActivity comment = start(CommentActivity.class, next(activity, CommentActivity.class));
        View send = comment.findViewById(R.id.title_rigth_view);
        // An empty comment is refused with a toast.
        assertEquals("请提出一些您的看法吧", nextToast(send::performClick));
        type(comment, R.id.comment, "很干净");
        int[] stars = {R.id.fwtd, R.id.fwzl, R.id.fwsd};
        // The three bars get 2, 3 and 4 stars, which the store records as "2.0,3.0,4.0".
        for (int i = 0; i < 3; i++) ((RatingBar) comment.findViewById(stars[i])).setRating(i + 2);
        assertEquals("评价成功", nextToast(send::performClick));
        assertTrue(comment.isFinishing());
        assertEquals("很干净", store.comment(id));
        assertEquals("2.0,3.0,4.0", store.stars(id));
    }
}
