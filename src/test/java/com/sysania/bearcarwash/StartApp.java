/*
 * Runs the app's launcher activity once, outside the test suite. JVM proxy and trust settings send
 * its HTTP and HTTPS traffic to the local server, and the main looper is pumped while replies
 * arrive. The visible text is then printed as a depth-first walk of the view tree, and the screen
 * is rendered to a PNG.
 */
package com.sysania.bearcarwash;

import android.app.Activity;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.sysania.bearcarwash.activity.MainActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;

import java.io.FileOutputStream;

import stubserver.StubServer;

import static org.robolectric.Shadows.shadowOf;

/**
 * The host's part of starting the app (README's start command, not part of the test run): Android
 * creates the launcher activity and sets it going; here Robolectric does. Points the app at the
 * running backend stand-in through the JVM's proxy and trust settings (-Dstub.port), prints what the first
 * screen shows and writes target/main.png.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class StartApp {

    @Test
    public void start() throws Exception {
        for (String scheme : new String[]{"http", "https"}) {
            System.setProperty(scheme + ".proxyHost", "127.0.0.1");
            System.setProperty(scheme + ".proxyPort", System.getProperty("stub.port", "8089"));
        }
        // The truststore lets HTTPS connections accept the server's certificate.
        System.setProperty("javax.net.ssl.trustStore", StubServer.KEYSTORE);
        System.setProperty("javax.net.ssl.trustStorePassword", StubServer.PASSWORD);
        // setup() takes the activity through its lifecycle to a resumed, visible state.
        Activity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        // Fifty rounds of idle plus a 20 ms sleep give background replies about a second to post
        // to the main looper and be handled.
        for (int i = 0; i < 50; i++) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(20);
        }
        View root = activity.getWindow().getDecorView();
        System.out.println("== " + activity.getClass().getSimpleName() + " shows:");
        print(root);
        // NATIVE graphics mode above makes draw produce real pixels. createBitmap throws if the
        // root has zero width or height.
        Bitmap bitmap = Bitmap.createBitmap(root.getWidth(), root.getHeight(), Bitmap.Config.ARGB_8888);
        root.draw(new Canvas(bitmap));
        // The target directory must already exist, or FileOutputStream throws.
        try (FileOutputStream out = new FileOutputStream("target/main.png")) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        System.out.println("== screenshot: target/main.png");
    }

    private static void print(View view) {
        // A view that is not VISIBLE is skipped together with all its children.
        if (view.getVisibility() != View.VISIBLE) {
            return;
        }
        if (view instanceof TextView) {
            TextView text = (TextView) view;
            // Shows the text, else the hint in parentheses, else nothing.
            String shown = text.getText().length() > 0 ? text.getText().toString()
                    : text.getHint() != null ? "(" + text.getHint() + ")" : "";
            if (!shown.isEmpty()) {
                System.out.println("  " + shown);
            }
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                print(((ViewGroup) view).getChildAt(i));
            }
        }
    }
}
