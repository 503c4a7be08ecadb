/*
 * Launches one activity under Robolectric with native graphics, prints the visible text of its
 * view tree as an indented outline and saves a PNG of the window. The class to launch and the PNG
 * path come from the start.activity and start.screenshot system properties. main runs the single
 * test through JUnitCore and reports failures on standard error.
 */
package com.evnoren.syna;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;
import java.io.File;
import java.io.FileOutputStream;
import org.junit.Test;
import org.junit.runner.JUnitCore;
import org.junit.runner.Result;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;

/**
 * "Start" the app for a person: launches -Dstart.activity=CLASS (default com.evnoren.syna.MainActivity,
 * the screen the launcher's licence check opens) under Robolectric,
 * prints the visible text of its view tree and writes a PNG screenshot.
 * Not picked up by `mvn test` (name matches no surefire pattern).
 * Run: mvn -q test-compile exec:exec@start      (or: mvn -q test -Dtest=StartApp)
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class StartApp {

    public static void main(String[] args) {
        // Runs this class as a JUnit suite so the Robolectric runner sets up the Android
        // environment; the exit status is 0 on success and 1 on any failure.
        Result r = new JUnitCore().run(StartApp.class);
        r.getFailures().forEach(f -> { System.err.println(f.getTestHeader()); System.err.println(f.getTrace()); });
        System.exit(r.wasSuccessful() ? 0 : 1);
    }

    @Test public void start() throws Exception {
        Context ctx = RuntimeEnvironment.getApplication();
        String name = System.getProperty("start.activity", "com.evnoren.syna.MainActivity");
        // asSubclass throws ClassCastException if the named class is not an Activity, and
        // Class.forName throws if the name cannot be found.
        Class<? extends Activity> cls = Class.forName(name).asSubclass(Activity.class);
        Intent launch = new Intent(ctx, cls);
        Activity a = Robolectric.buildActivity(cls, launch).setup().visible().get();
        View root = a.getWindow().getDecorView();
        System.out.println("== " + cls.getName() + " (" + root.getWidth() + "x" + root.getHeight() + ")");
        dump(root, "");
        // The bitmap is sized from the laid-out decor view. Bitmap.createBitmap rejects a zero
        // width or height, so this step needs the view to have been made visible and laid out
        // first.
        Bitmap bmp = Bitmap.createBitmap(root.getWidth(), root.getHeight(), Bitmap.Config.ARGB_8888);
        root.draw(new Canvas(bmp));
        File out = new File(System.getProperty("start.screenshot", "target/start.png")).getAbsoluteFile();
        // Creates the output folder when it is missing, so the default target/start.png works on a
        // clean checkout.
        out.getParentFile().mkdirs();
        try (FileOutputStream os = new FileOutputStream(out)) { bmp.compress(Bitmap.CompressFormat.PNG, 100, os); }
        System.out.println("== screenshot: " + out);
    }

    private static void dump(View v, String indent) {
        // Returning here also skips every child, so views under a hidden or off-screen parent are
        // never printed.
        if (v.getVisibility() != View.VISIBLE || !v.getGlobalVisibleRect(new android.graphics.Rect())) return;
        CharSequence text = v instanceof TextView ? ((TextView) v).getText() : null;
        // A TextView with no text falls back to its hint, so empty input fields still show their
        // prompt.
        if (text == null || text.length() == 0) text = v instanceof TextView ? ((TextView) v).getHint() : null;
        if (text != null && text.length() > 0) System.out.println(indent + v.getClass().getSimpleName() + ": " + text);
        else if (v.getContentDescription() != null) System.out.println(indent + v.getClass().getSimpleName() + " [" + v.getContentDescription() + "]");
        if (v instanceof ViewGroup) {
            ViewGroup g = (ViewGroup) v;
            for (int i = 0; i < g.getChildCount(); i++) dump(g.getChildAt(i), indent + "  ");
        }
    }
}
