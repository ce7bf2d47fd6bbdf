/*
 * Runs HomeActivity for a set time with the main looper paused, then prints the visible view tree
 * and saves a rendering of the window. The loop moves virtual time forward in 100 ms steps and
 * sleeps the same real time between steps, so threads outside the main looper keep running
 * alongside the simulated clock.
 */
package com.google.android.clockwork.home;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Looper;
import android.os.SystemClock;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.annotation.LooperMode;
import org.robolectric.shadows.ShadowLog;

import java.io.FileOutputStream;
import java.io.IOException;

/**
 * The program's start under Robolectric: Robolectric creates HomeApplication, this does the host's
 * part (the node services' binders), starts HomeActivity, lets the loopers run, prints what the
 * screen shows and writes a screenshot.
 *
 * <p>{@code mvn -q test -Dtest=Launcher [-Dlauncher.tcp=true] [-Dlauncher.seconds=N]
 * [-Dlauncher.png=PATH]}: with tcp the watch listens for the phone stand-in (TCP-to-TCP mode) and
 * stays up for N seconds.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@LooperMode(LooperMode.Mode.PAUSED)
public class Launcher {
    @Test
    public void launch() throws Exception {
        Activity activity = Robolectric.buildActivity(HomeActivity.class).setup().get();
        // launcher.seconds defaults to 0, so end equals now and the do-while still runs once; with
        // 5, end is 5000 ms ahead, about 50 rounds.
        long end = SystemClock.uptimeMillis()
                + 1000L * Long.getLong("launcher.seconds", 0);
        do {
            // In paused mode, main looper tasks run only when the test advances the clock; each
            // call moves it 100 ms and runs the tasks due.
            shadowOf(Looper.getMainLooper()).idleFor(java.time.Duration.ofMillis(100));
            // Robolectric's SystemClock is the clock idleFor moves, so the sleep does not change
            // the round count; it only gives other threads real time.
            Thread.sleep(100);
        } while (SystemClock.uptimeMillis() < end);
        View decor = activity.getWindow().getDecorView();
        System.out.println("HomeActivity shows:");
        print(decor, "  ");
        // Sized to the decor's laid-out width and height.
        Bitmap bitmap = Bitmap.createBitmap(decor.getWidth(), decor.getHeight(),
                Bitmap.Config.ARGB_8888);
        decor.draw(new Canvas(bitmap));
        // FileOutputStream does not create folders, so the folder in the chosen path must already
        // exist.
        String png = System.getProperty("launcher.png", "target/launcher.png");
        try (FileOutputStream out = new FileOutputStream(png)) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        System.out.println("screenshot: " + png);
    }

    private static void print(View view, String indent) {
        // A view that is not VISIBLE is skipped along with its whole subtree.
        if (view.getVisibility() != View.VISIBLE) {
            return;
        }
        // Any TextView subclass, such as a Button, also prints its text.
        String text = view instanceof TextView ? " \"" + ((TextView) view).getText() + "\"" : "";
        System.out.println(indent + view.getClass().getSimpleName() + text);
        if (view instanceof ViewGroup) {
            ViewGroup group = (ViewGroup) view;
            for (int i = 0; i < group.getChildCount(); i++) {
                print(group.getChildAt(i), indent + "  ");
            }
        }
    }
}
