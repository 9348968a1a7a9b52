/*
 * Runs the app on the JVM: main turns its arguments into system properties and runs the Run test
 * class through JUnit, whose Robolectric runner builds the application. Run keeps a stack of
 * activity controllers, launches the first activity, then alternately advances the main looper in
 * 100 ms steps and calls follow, which launches newly started activities and pops finished ones as
 * back navigation would. Whatever is on top at the end is reported and drawn.
 */
package com.pelveZa.printer;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Looper;
import android.view.View;

import java.io.File;
import java.io.FileOutputStream;
import java.time.Duration;
import java.util.ArrayDeque;
import java.util.Deque;

import org.junit.Test;
import org.junit.runner.JUnitCore;
import org.junit.runner.Result;
import org.junit.runner.RunWith;
import org.junit.runner.notification.Failure;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;

/**
 * Starts the app as Android would, with Robolectric as the Android host: the manifest's
 * Application (StartApplication), then the launcher activity (or the activity named by --activity=), following the
 * activities it starts and finishes while the main looper runs for --seconds= (default 6). It
 * prints which activity is showing and saves the screen to target/start.png.
 */
public class Start {

    public static void main(String[] args) {
        // Arguments reach the test through system properties because JUnit creates Run itself;
        // unknown arguments are ignored.
        for (String arg : args) {
            if (arg.startsWith("--activity=")) {
                System.setProperty("start.activity", arg.substring("--activity=".length()));
            } else if (arg.startsWith("--seconds=")) {
                System.setProperty("start.seconds", arg.substring("--seconds=".length()));
            }
        }
        // A usePreinstrumentedJars value set on the command line is kept; only a missing one
        // defaults to false.
        if (System.getProperty("robolectric.usePreinstrumentedJars") == null) {
            System.setProperty("robolectric.usePreinstrumentedJars", "false");
        }
        Result result = new JUnitCore().run(Run.class);
        for (Failure failure : result.getFailures()) {
            System.err.println(failure.getTrace());
        }
        // Failure traces go to stderr first; the exit code is 0 only when the run passed.
        System.exit(result.wasSuccessful() ? 0 : 1);
    }

    /**
     * NATIVE graphics makes drawing produce real pixels for the screenshot, and Config puts
     * StartApplication in place as the Application.
     */
    @RunWith(RobolectricTestRunner.class)
    @GraphicsMode(GraphicsMode.Mode.NATIVE)
    @Config(application = StartApplication.class)
    public static class Run {

        /**
         * The top of the stack is the activity in front; the ones below have been paused and
         * stopped.
         */
        private final Deque<ActivityController<? extends Activity>> stack = new ArrayDeque<>();

        @Test
        public void run() throws Exception {
            Intent first = new Intent(Intent.ACTION_MAIN);
            first.setClassName(RuntimeEnvironment.getApplication(), activityToStart());
            launch(first);
            // Seconds may be fractional: --seconds=2.5 gives 2500 ms, which is 25 steps of 100 ms.
            long millis = (long) (Double.parseDouble(System.getProperty("start.seconds", "6")) * 1000);
            // The loop also ends early once every activity has finished.
            for (long spent = 0; spent < millis && !stack.isEmpty(); spent += 100) {
                shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
                follow();
            }
            if (stack.isEmpty()) {
                System.out.println("Showing: nothing (every activity finished)");
                return;
            }
            Activity showing = stack.peek().get();
            System.out.println("Showing: " + showing.getClass().getName());
            screenshot(showing.getWindow().getDecorView(), new File("target/start.png"));
        }

        private String activityToStart() {
            String named = System.getProperty("start.activity");
            if (named != null) {
                // A name starting with a dot is taken relative to the views package written here,
                // so ".Main" becomes that package followed by ".Main"; other names must be full
                // class names.
                return named.startsWith(".") ? "com.pelveZa.printer.views" + named : named;
            }
            PackageManager pm = RuntimeEnvironment.getApplication().getPackageManager();
            Intent main = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER)
                    .setPackage(RuntimeEnvironment.getApplication().getPackageName());
            // Without --activity=, the ACTION_MAIN and CATEGORY_LAUNCHER activity of the app's own
            // package is used.
            ActivityInfo info = pm.resolveActivity(main, 0).activityInfo;
            return info.name;
        }

        /** Starts the activities that the showing one asked for, and drops the finished ones. */
        private void follow() throws ClassNotFoundException {
            Intent next;
            // Drains every intent started since the last step, in start order, so several starts
            // within one step are all launched.
            while ((next = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity()) != null) {
                // An implicit intent has no component to launch here, so it is only printed.
                if (next.getComponent() == null) {
                    System.out.println("Left to the system: " + next.getAction());
                } else {
                    launch(next);
                }
            }
            // Repeats while a finishing activity is on top, restarting and resuming each one it
            // uncovers, as back navigation does.
            while (!stack.isEmpty() && stack.peek().get().isFinishing()) {
                stack.pop().pause().stop().destroy();
                if (!stack.isEmpty()) {
                    stack.peek().restart().resume();
                }
            }
        }

        private void launch(Intent intent) throws ClassNotFoundException {
            // A finishing top activity is left alone, since follow destroys it later.
            if (!stack.isEmpty() && !stack.peek().get().isFinishing()) {
                stack.peek().pause().stop();
            }
            // The intent must name its component; the class is loaded by name and must extend
            // Activity.
            Class<? extends Activity> type = Class.forName(intent.getComponent().getClassName())
                    .asSubclass(Activity.class);
            System.out.println("Starting: " + type.getName());
            // setup drives the new activity through create, start, resume and making it visible.
            stack.push(Robolectric.buildActivity(type, intent).setup());
        }

        private static void screenshot(View view, File file) throws Exception {
            // The decor view is measured and laid out at a fixed 1080 by 1920, whatever the
            // emulated display size.
            int width = 1080, height = 1920;
            view.measure(View.MeasureSpec.makeMeasureSpec(width, View.MeasureSpec.EXACTLY),
                    View.MeasureSpec.makeMeasureSpec(height, View.MeasureSpec.EXACTLY));
            view.layout(0, 0, width, height);
            Bitmap bitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
            view.draw(new Canvas(bitmap));
            // Creates the target folder when missing.
            file.getParentFile().mkdirs();
            try (FileOutputStream out = new FileOutputStream(file)) {
                // PNG is lossless, so the quality value 100 has no effect.
                bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
            }
            System.out.println("Screen saved to " + file.getPath());
        }
    }
}
