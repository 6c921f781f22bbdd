/*
 * Runs the single JUnit class Start from a plain main method and exits with status 0 only when it
 * passes. Start starts DroneStandIn, builds the launcher activity and then the activity the start
 * button opens, and stops the drone. Between these steps run advances the main looper in step with
 * real time, print dumps the visible views and shot saves a PNG.
 */
package com.aldeza.fldpublicpro;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.JUnitCore;
import org.junit.runner.Result;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;

import java.io.File;
import java.io.FileOutputStream;
import java.time.Duration;

import static org.robolectric.Shadows.shadowOf;

/**
 * Starts the app as Android would, with Robolectric as the host: the stand-in drone on 127.0.0.1, the device
 * address setting pointed at it, the Application from the manifest, then its launcher activity. Prints what the
 * screen shows (with the drone up, then after it stops) and saves a screenshot. Not a test: run by the README's
 * start command.
 */
public class Launch {
    public static void main(String[] args) {
        // JUnitCore runs Start through its @RunWith runner, so the Android environment exists only
        // inside Start and main never touches Android classes itself.
        Result r = JUnitCore.runClasses(Start.class);
        // Failures are printed only; the exit code below carries the result.
        r.getFailures().forEach(f -> System.out.println(f.getTrace()));
        System.exit(r.wasSuccessful() ? 0 : 1);
    }

    /**
     * NATIVE graphics mode is what lets View.draw in shot produce real pixels instead of an empty
     * bitmap.
     */
    @RunWith(RobolectricTestRunner.class)
    @GraphicsMode(GraphicsMode.Mode.NATIVE)
    @Config(application = MyApplication.class)
    public static class Start {
        @Test
        public void start() throws Exception {
            drone.DroneStandIn standIn = drone.DroneStandIn.start();
            // Written before the activity is built, so setup() below runs with the value already
            // stored.
            unnamed.StreamKind.setDeviceAddress(RuntimeEnvironment.getApplication(), "127.0.0.1");
            // The activity comes from the manifest's launcher entry; without one, launch is null
            // and the next line throws.
            Intent launch = RuntimeEnvironment.getApplication().getPackageManager()
                    .getLaunchIntentForPackage(RuntimeEnvironment.getApplication().getPackageName());
            Class<? extends Activity> cls = Class.forName(launch.getComponent().getClassName()).asSubclass(Activity.class);
            // setup() drives the activity through create, start and resume to a visible state.
            Activity activity = Robolectric.buildActivity(cls, launch).setup().get();
            run(4000);
            print("drone running", activity);
            shot(activity, new File("target/launch/launcher.png"));
            // Robolectric does not open the started activity; it records the intent, which is read
            // back and built by hand. If no activity was started, next is null and the build
            // throws.
            activity.findViewById(R.id.act_main_start).performClick();
            Intent next = shadowOf(activity).getNextStartedActivity();
            Activity control = Robolectric.buildActivity(
                    Class.forName(next.getComponent().getClassName()).asSubclass(Activity.class), next).setup().get();
            run(3000);
            print("after Start", control);
            shot(control, new File("target/launch/control.png"));
            standIn.stop();
            run(5000);
            // The launcher activity is printed here, not control, which stays built but unused
            // after its screenshot.
            print("drone stopped", activity);
        }

        static void run(long ms) throws InterruptedException {
            // Each 50 ms step sleeps in real time, so other threads can progress, and then runs
            // the main looper's tasks due in the same 50 ms. For example, 4000 ms gives 80 steps.
            for (long t = 0; t < ms; t += 50) {
                Thread.sleep(50);
                shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50));
            }
        }

        static void print(String title, Activity activity) {
            System.out.println("== " + activity.getClass().getSimpleName() + " (" + title + ")");
            print(activity.getWindow().getDecorView(), "  ");
        }

        static void print(View v, String indent) {
            // A view that is not VISIBLE is skipped together with its whole subtree.
            if (v.getVisibility() != View.VISIBLE) return;
            // Views without an id are given an empty name, so no resource lookup is made for them.
            String id = v.getId() <= 0 ? "" : v.getResources().getResourceEntryName(v.getId());
            if (v instanceof TextView) {
                System.out.println(indent + v.getClass().getSimpleName() + " " + id + ": \"" + ((TextView) v).getText() + "\"");
            } else if (!id.isEmpty() && !(v instanceof ViewGroup)) {
                System.out.println(indent + v.getClass().getSimpleName() + " " + id);
            }
            if (v instanceof ViewGroup) {
                // Children keep the parent's indent, so the output is a flat list.
                for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) print(((ViewGroup) v).getChildAt(i), indent);
            }
        }

        static void shot(Activity activity, File file) throws Exception {
            View v = activity.getWindow().getDecorView();
            // The size comes from the last layout; createBitmap throws on a width or height of 0,
            // so the window must already be laid out.
            Bitmap b = Bitmap.createBitmap(v.getWidth(), v.getHeight(), Bitmap.Config.ARGB_8888);
            v.draw(new Canvas(b));
            file.getParentFile().mkdirs();
            try (FileOutputStream o = new FileOutputStream(file)) {
                // PNG is lossless, so the quality of 100 has no effect.
                b.compress(Bitmap.CompressFormat.PNG, 100, o);
            }
            System.out.println("screenshot " + file + " " + v.getWidth() + "x" + v.getHeight());
        }
    }
}
