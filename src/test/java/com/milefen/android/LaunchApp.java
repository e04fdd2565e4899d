/*
 * A single Robolectric test that boots whichever launcher activity the manifest names and lets its
 * startup work settle by idling the main looper. It then prints the visible view tree and renders
 * the window to a PNG. For the TV run, the resource qualifiers and UI mode are changed before the
 * activity is looked up, so everything afterwards sees a television.
 */
package com.milefen.android;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.UiModeManager;
import android.content.Context;
import android.content.Intent;
import android.content.res.Configuration;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.milefen.stubs.backend.BackendStub;

import java.io.FileOutputStream;
import java.io.OutputStream;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;

/**
 * Starts a program the way a user would: the backend stand-in on loopback, then the launcher
 * activity from the manifest (the phone's, or with -Dprogram=tv the TV's under television
 * qualifiers). Prints the view tree and saves target/phone.png or target/tv.png.
 * Not matched by surefire's default includes; run with mvn -q test -Dtest=LaunchApp [-Dprogram=tv].
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class LaunchApp {

    @Test
    public void launch() throws Exception {
        // Any value other than tv, including the phone default, launches the phone app.
        boolean tv = "tv".equals(System.getProperty("program", "phone"));
        BackendStub backend = BackendStub.start();
        if (tv) {
            // Set before the launch intent is looked up and the activity is built, so its
            // resources and UI mode checks already see a TV.
            RuntimeEnvironment.setQualifiers("w960dp-h540dp-land-television");
            UiModeManager uiModes = (UiModeManager) RuntimeEnvironment.getApplication().getSystemService(Context.UI_MODE_SERVICE);
            shadowOf(uiModes).setCurrentModeType(Configuration.UI_MODE_TYPE_TELEVISION);
        }
        Context context = RuntimeEnvironment.getApplication();
        // A manifest without a matching launcher entry gives null here, and the component lookup
        // below throws.
        Intent intent = tv
                ? context.getPackageManager().getLeanbackLaunchIntentForPackage(context.getPackageName())
                : context.getPackageManager().getLaunchIntentForPackage(context.getPackageName());
        @SuppressWarnings("unchecked")
        Class<? extends Activity> cls = (Class<? extends Activity>) Class.forName(intent.getComponent().getClassName());
        // setup() takes the activity through create, start and resume, and makes it visible.
        Activity activity = Robolectric.buildActivity(cls, intent).setup().get();
        // One hundred idle passes with 20 ms sleeps give about two seconds for background answers,
        // such as the backend's, to post back and be handled.
        for (int i = 0; i < 100; i++) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(20);
        }
        View root = activity.getWindow().getDecorView();
        System.out.println("=== " + cls.getName() + " qualifiers=" + RuntimeEnvironment.getQualifiers());
        dump(root, "");
        String file = tv ? "target/tv.png" : "target/phone.png";
        // A decor view with zero width or height makes createBitmap throw.
        Bitmap bitmap = Bitmap.createBitmap(root.getWidth(), root.getHeight(), Bitmap.Config.ARGB_8888);
        root.draw(new Canvas(bitmap));
        try (OutputStream out = new FileOutputStream(file)) {
            // PNG is lossless, so the quality value is ignored.
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        System.out.println("=== screenshot: " + file);
        backend.stop();
    }

    private static void dump(View view, String indent) {
        // Hidden views, whether INVISIBLE or GONE, are skipped along with their whole subtree.
        if (view.getVisibility() != View.VISIBLE) {
            return;
        }
        String id = view.getId() != View.NO_ID && view.getResources() != null ? " #" + safeName(view) : "";
        String text = view instanceof TextView ? " \"" + ((TextView) view).getText() + "\"" : "";
        // Prints one line per view, such as TextView #title "Play" [200x48], indented two spaces
        // per level.
        System.out.println(indent + view.getClass().getSimpleName() + id + text + " [" + view.getWidth() + "x" + view.getHeight() + "]");
        if (view instanceof ViewGroup) {
            ViewGroup group = (ViewGroup) view;
            for (int i = 0; i < group.getChildCount(); i++) {
                dump(group.getChildAt(i), indent + "  ");
            }
        }
    }

    private static String safeName(View view) {
        try {
            // Ids with no resource entry, such as generated ones, throw
            // Resources.NotFoundException, a RuntimeException, and fall back to the number.
            return view.getResources().getResourceEntryName(view.getId());
        } catch (RuntimeException e) {
            return Integer.toString(view.getId());
        }
    }
}
