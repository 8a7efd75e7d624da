/*
 * Starts BackendServer and a TvBox (built with 20000 and null), then resolves one activity and
 * builds it through Robolectric. The activity comes from the package's launch intent, or from the
 * app.activity system property when that is set. After the main looper is drained, shoot prints
 * the on-screen texts of the window's decor view, renders the view into a bitmap saved as a PNG,
 * and fails when sampled pixels show a single color. A HomeActivity gets a second pass with its
 * sliding menu opened and the looper drained again. Servers start before the activity, so any
 * request it makes at startup has something to answer it.
 */
package com.belnolia.HappyKTVM;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;
import java.io.File;
import java.io.FileOutputStream;
import java.io.OutputStream;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.Shadows;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;

/**
 * The start command. Starts the stand-in servers on loopback (backend, TV box), then the app: launches the manifest's LAUNCHER activity (or -Dapp.activity=.SomeActivity),
 * prints the visible texts and writes target/screenshots/<Activity>.png.
 * With the launcher, it then opens the side menu and prints and shoots that too (<Activity>-menu.png).
 * Run: mvn -q test -Dtest=LaunchApp   (not matched by surefire's default *Test includes)
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w360dp-h640dp-xhdpi")
public class LaunchApp {
    /**
     * The single entry point: resolve the intent, build and resume the activity, drain queued
     * main-thread work, then shoot once, or twice for HomeActivity.
     */
    @Test
    public void launch() throws Exception {
        standin.backend.BackendServer.start();
        new standin.tvbox.TvBox(20000, null).start();
        Context ctx = RuntimeEnvironment.getApplication();
        Intent intent;
        // An empty default means an absent property takes the launcher branch, the same as
        // -Dapp.activity= with no value.
        String requested = System.getProperty("app.activity", "");
        if (requested.isEmpty()) {
            intent = ctx.getPackageManager().getLaunchIntentForPackage(ctx.getPackageName());
            if (intent == null) throw new AssertionError("no LAUNCHER activity in the manifest");
        } else {
            // A leading dot is made relative to the package, so ".HomeActivity" becomes
            // "com.belnolia.HappyKTVM.HomeActivity"; any other value is used as a full class name.
            String cls = requested.startsWith(".") ? ctx.getPackageName() + requested : requested;
            intent = new Intent().setClassName(ctx, cls);
        }
        // Both branches yield an intent with a component, so the class to build is always read
        // from it; Class.forName throws if that class is not on the test classpath.
        String cls = intent.getComponent().getClassName();
        @SuppressWarnings("unchecked")
        Class<? extends Activity> activityClass = (Class<? extends Activity>) Class.forName(cls);
        Activity activity = Robolectric.buildActivity(activityClass, intent).setup().get();
        // Runs tasks the activity posted during setup, so the texts and the picture reflect the
        // settled layout.
        Shadows.shadowOf(Looper.getMainLooper()).idle();

        System.out.println("APP STARTED: " + cls + " (application " + ctx.getClass().getName() + ")");
        shoot(activity, activityClass.getSimpleName());
        // Only the launcher's HomeActivity has a sliding menu here; any other requested activity
        // produces just one screenshot.
        if (activity instanceof HomeActivity) {
            ((HomeActivity) activity).getSlidingMenu().showMenu();
            Shadows.shadowOf(Looper.getMainLooper()).idle();
            System.out.println("SIDE MENU OPENED:");
            shoot(activity, activityClass.getSimpleName() + "-menu");
        }
    }

    /**
     * Prints the window size and SDK level, the visible texts, and writes
     * target/screenshots/<name>.png relative to the working directory, creating the folder if
     * needed.
     */
    private static void shoot(Activity activity, String name) throws Exception {
        View decor = activity.getWindow().getDecorView();
        System.out.println("window " + decor.getWidth() + "x" + decor.getHeight() + ", sdk " + android.os.Build.VERSION.SDK_INT);
        printTexts(decor, "  ");

        // Bitmap.createBitmap rejects a zero width or height, so a window that was never laid out
        // fails here rather than producing an empty file.
        Bitmap bitmap = Bitmap.createBitmap(decor.getWidth(), decor.getHeight(), Bitmap.Config.ARGB_8888);
        decor.draw(new Canvas(bitmap));
        File out = new File("target/screenshots/" + name + ".png");
        out.getParentFile().mkdirs();
        try (OutputStream os = new FileOutputStream(out)) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, os);
        }
        int first = bitmap.getPixel(0, 0);
        java.util.Set<Integer> colors = new java.util.HashSet<>();
        // Samples every 4th pixel on both axes; a 720x1280 window gives 180 × 320 = 57,600
        // samples, which is enough to tell a drawn screen from a blank one.
        for (int y = 0; y < bitmap.getHeight(); y += 4) {
            for (int x = 0; x < bitmap.getWidth(); x += 4) {
                colors.add(bitmap.getPixel(x, y));
            }
        }
        System.out.println("screenshot " + out.getAbsolutePath() + " distinct sampled colors=" + colors.size()
                + " pixel(0,0)=" + Integer.toHexString(first));
        // A single sampled color means nothing visible was drawn, so this check fails the run.
        if (colors.size() < 2) throw new AssertionError("screenshot is uniform");
    }

    /**
     * Walks the tree depth-first and skips a whole subtree as soon as a view is hidden or has no
     * visible rectangle. The indent is passed unchanged, so the output does not show nesting
     * depth.
     */
    private static void printTexts(View v, String indent) {
        if (!v.isShown() || !v.getGlobalVisibleRect(new android.graphics.Rect())) return; // on screen only
        if (v instanceof TextView) {
            System.out.println(indent + v.getClass().getSimpleName() + ": " + ((TextView) v).getText());
        }
        if (v instanceof ViewGroup) {
            ViewGroup g = (ViewGroup) v;
            for (int i = 0; i < g.getChildCount(); i++) printTexts(g.getChildAt(i), indent);
        }
    }
}
