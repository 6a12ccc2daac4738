/*
 * Starts a GatewayServer on the port from the gateway.port system property, prints its URL and the
 * server JSON that points at it, installs the content providers and launches SplashActivity. After
 * the main looper goes idle, it prints the texts of the visible views, lays the window out at
 * 1080x1920, draws it into a bitmap and writes that bitmap as a PNG. No AppProcess rule is used,
 * so singletons are not reset before the run.
 */
package com.branerix.ln.resourceassignments;

import static org.robolectric.Shadows.shadowOf;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.branerix.ln.resourceassignments.activities.SplashActivity;
import com.branerix.stubs.gateway.GatewayServer;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;

import java.io.File;
import java.io.FileOutputStream;

/**
 * The start command (see README): the gateway stand-in on 127.0.0.1, then the launcher activity
 * under Robolectric, the host. Prints what the first screen shows and saves it as target/first-screen.png.
 * Not part of the test run.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class AppLauncher {

    @Test
    public void launch() throws Exception {
        // Integer.getInteger reads a JVM system property and falls back to 8089 when it is unset
        // or not a number.
        GatewayServer gateway = GatewayServer.start(Integer.getInteger("gateway.port", 8089));
        System.out.println("Gateway stand-in at " + gateway.getBaseUrl());
        System.out.println("Server JSON for it: " + TestSupport.serverJson(gateway.getBaseUrl()));
        TestSupport.installProviders();
        SplashActivity activity = Robolectric.buildActivity(SplashActivity.class).setup().get();
        // Running the posted work first lets the first screen settle before it is read.
        shadowOf(Looper.getMainLooper()).idle();
        View screen = activity.getWindow().getDecorView();
        System.out.println("First screen (" + activity.getClass().getSimpleName() + "):");
        printTexts(screen);
        // The decor view gets an explicit EXACTLY 1080x1920 measure and layout, so it has the same
        // size as the bitmap it is drawn into.
        screen.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(1920, View.MeasureSpec.EXACTLY));
        screen.layout(0, 0, 1080, 1920);
        Bitmap bitmap = Bitmap.createBitmap(1080, 1920, Bitmap.Config.ARGB_8888);
        screen.draw(new Canvas(bitmap));
        // The relative path resolves against the working directory. FileOutputStream throws if the
        // target directory does not exist.
        File png = new File("target/first-screen.png");
        try (FileOutputStream out = new FileOutputStream(png)) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        System.out.println("Screenshot: " + png.getAbsolutePath());
        gateway.stop();
    }

    private static void printTexts(View view) {
        // A view that is INVISIBLE or GONE is skipped together with all of its children.
        if (view.getVisibility() != View.VISIBLE) {
            return;
        }
        // Only non-empty text is printed, prefixed with the view's simple class name, for example
        // "[TextView]".
        if (view instanceof TextView && ((TextView) view).getText().length() > 0) {
            System.out.println("  [" + view.getClass().getSimpleName() + "] " + ((TextView) view).getText());
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                printTexts(((ViewGroup) view).getChildAt(i));
            }
        }
    }
}
