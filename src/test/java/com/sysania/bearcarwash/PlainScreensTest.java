/*
 * Checks screens that mostly show a title, an article and a back button. These are the
 * MainActivity menu rows that open article pages, the three article activities started directly,
 * and the success screen reached by a wallet payment that first fails to connect.
 */
package com.sysania.bearcarwash;

import android.app.Activity;
import android.content.*;
import android.view.View;
import android.webkit.WebView;
import android.widget.ListView;

import com.sysania.bearcarwash.activity.*;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;

import java.io.InputStream;
import java.net.URL;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

public class PlainScreensTest extends AppTestBase {

    private static String title(Activity a) {
        return text(a.getWindow().getDecorView(), R.id.title_text);
    }

    private static void close(Activity a, int id) {
        a.findViewById(id).performClick();
        assertTrue(a.isFinishing());
    }

    /** The page the WebView loaded, which the stand-in serves. */
    private static String page(WebView web) throws Exception {
        // Fetches the URL the WebView was last told to load through java.net.URL, so the test
        // reads the served page itself, decoded as UTF-8.
        try (InputStream in = new URL(shadowOf(web).getLastLoadedUrl()).openStream()) {
            return new String(in.readAllBytes(), "UTF-8");
        }
    }

    @Test
    public void menuRowsOpenTheArticlePages() throws Exception {
        MainActivity main = start(MainActivity.class, null);
        ListView menu = main.findViewById(R.id.menu_listview);
        String[] titles = {"常见问题", "服务车型", "关于我们"};
        for (int i = 0; i < 3; i++) {
            // Menu positions 2 to 4 hold the three article rows, in the order of titles.
            menu.performItemClick(menu.getAdapter().getView(i + 2, null, menu), i + 2, i + 2);
            Intent intent = OrderListTest.next(main, WebViewActivity.class);
            WebViewActivity page = start(WebViewActivity.class, intent);
            assertEquals(titles[i], title(page));
            WebView web = page.findViewById(R.id.webview);
            assertTrue(web.getSettings().getJavaScriptEnabled());
            assertTrue(page(web).contains(titles[i])); // the page of the extra "url"
            close(page, R.id.title_left_view);
        }
    }

    @Test
    public void screensNothingOpensShowTitlesAndClose() throws Exception {
        Object[][] screens = {{AboutActivity.class, "关于我们"}, {QuestionActivity.class, "常见问题"}, {ServeCarActivity.class, "服务车型"}};
        Context app = RuntimeEnvironment.getApplication();
        for (Object[] screen : screens) {
            // Unchecked cast: each pair holds a class, then its expected title.
            Class<? extends Activity> type = (Class<? extends Activity>) screen[0];
            // getActivityInfo throws NameNotFoundException for an activity the manifest does not
            // declare, which fails the test.
            app.getPackageManager().getActivityInfo(new ComponentName(app, type), 0); // in the manifest
            Activity activity = start(type, null);
            assertEquals(screen[1], title(activity));
            WebView web = activity.findViewById(R.id.webview); // About and ServeCar show their article
            // QuestionActivity has no webview, so only the other two have their page fetched and
            // checked for the title.
            assertTrue(type == QuestionActivity.class ? web == null : page(web).contains((String) screen[1]));
            close(activity, R.id.title_left_view);
        }
    }

    @Test
    public void walletPaymentOpensSucceed() {
        login("13900000901");
        store.topUp("13900000901", 25);
        Intent toPay = new Intent().putExtra("orderid", OrderListTest.order(store, 0));
        SelectPayTypeActivity pay = start(SelectPayTypeActivity.class, toPay);
        String port = System.getProperty("https.proxyPort");
        // Port 1 makes the HTTPS connection fail, so the first wallet click toasts the connection
        // error. The saved port is put back before the retry.
        System.setProperty("https.proxyPort", "1");
        assertEquals("无法连接服务器，请稍后再试", nextToast(pay.findViewById(R.id.qianbao)::performClick));
        System.setProperty("https.proxyPort", port);
        // The retry on the same screen goes through, so a failed connection does not block paying
        // again.
        pay.findViewById(R.id.qianbao).performClick();
        waitUntil(pay::isFinishing);
        SucceedActivity done = start(SucceedActivity.class, OrderListTest.next(pay, SucceedActivity.class));
        assertEquals("支付", title(done));
        // The right title view is hidden on the success screen, and sure closes it.
        assertEquals(View.GONE, done.findViewById(R.id.title_rigth_view).getVisibility());
        close(done, R.id.sure);
    }
}
