/*
 * Runs the whole app end to end in one JUnit method. start launches the API server script in a
 * child JVM, echoes its output and waits for its port. It then calls run, which boots the launcher
 * activity, polls until that activity starts its successor, builds the successor and visits each
 * tab. The static run(long) pumps the main looper in wall-clock time between steps, and print
 * gathers visible texts and saves a PNG. The finally block always destroys the server, even when
 * the app run throws.
 */
package com.jalsaza.universitypie;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.net.Socket;
import java.nio.charset.StandardCharsets;
import java.time.Duration;

import static org.robolectric.Shadows.shadowOf;

/**
 * Starts the app the way a phone would, against the API stand-in with its sample data: boots the manifest's
 * launcher activity under Robolectric with the real application, lets the splash count down and hand over to the
 * main screen, prints the texts of each tab and writes screenshots to target/start-*.png. A launcher, not a test:
 * run it with  mvn -B test -Dtest=AppLauncher -Dsurefire.failIfNoSpecifiedTests=false
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w360dp-h640dp-xhdpi")
public class AppLauncher {

    /**
     * TABS and TAB_IDS are parallel arrays. Index 0 is the tab already showing on arrival, so it
     * is never clicked, and the names become the screenshot file suffixes.
     */
    private static final String[] TABS = {"home", "volunteer", "community", "my"};
    private static final int[] TAB_IDS = {R.id.button_state1, R.id.button_state2, R.id.button_state3,
            R.id.layout_state4};

    @Test
    public void start() throws Exception {
        // The port falls back to 18765 and is handed both to the server as an argument and to
        // waitForPort.
        String port = System.getProperty("api.port", "18765");
        // Runs ApiServer.java with the current JDK's java binary in source-file mode, with paths
        // relative to the working directory. Stderr is merged into stdout so one reader sees
        // everything.
        Process server = new ProcessBuilder(new File(System.getProperty("java.home"), "bin/java").getPath(),
                "stubs/server/ApiServer.java", port, "stubs/server/data").redirectErrorStream(true).start();
        // Draining the output on a separate thread keeps the child from stalling on a full pipe.
        // Marking it a daemon lets the JVM exit without joining it.
        Thread log = new Thread(() -> {
            try (BufferedReader in = new BufferedReader(
                    new InputStreamReader(server.getInputStream(), StandardCharsets.UTF_8))) {
                for (String line; (line = in.readLine()) != null; ) {
                    System.out.println("[api] " + line);
                }
            } catch (Exception ignored) {
            }
        });
        log.setDaemon(true);
        log.start();
        try {
            waitForPort(Integer.parseInt(port));
            run();
        } finally {
            server.destroy();
            // Waiting after destroy makes sure the child has exited, and released its port, before
            // the method returns.
            server.waitFor();
        }
    }

    private void run() throws Exception {
        Intent launch = RuntimeEnvironment.getApplication().getPackageManager()
                .getLaunchIntentForPackage(RuntimeEnvironment.getApplication().getPackageName());
        System.out.println("== launcher activity: " + launch.getComponent().getClassName()
                + ", application: " + RuntimeEnvironment.getApplication().getClass().getName());
        Activity splash = Robolectric.buildActivity(
                Class.forName(launch.getComponent().getClassName()).asSubclass(Activity.class), launch).setup().get();
        print("splash", splash);
        Intent next = null;
        // Each round waits 200 ms of wall time and advances the looper clock by 100 ms. So 60
        // rounds give the splash about 6 seconds of looper time and 12 of wall time to start the
        // next screen.
        for (int i = 0; i < 60 && next == null; i++) {
            run(200);
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
            next = shadowOf(splash).getNextStartedActivity();
        }
        if (next == null) {
            System.out.println("== the splash started nothing");
            return;
        }
        System.out.println("== splash started " + next.getComponent().getClassName());
        // Robolectric only records a started intent, so the next activity is built by hand from
        // it.
        Activity main = Robolectric.buildActivity(
                Class.forName(next.getComponent().getClassName()).asSubclass(Activity.class), next).setup().get();
        for (int tab = 0; tab < TABS.length; tab++) {
            if (tab > 0) {
                main.findViewById(TAB_IDS[tab]).performClick();
            }
            // Each tab gets 3 s of wall time for network replies, then 2 s of looper time for
            // delayed posts, then 500 ms more for callbacks those posts set off.
            run(3000);
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
            run(500);
            print(TABS[tab], main);
        }
        // Clicking back to the first tab and pumping briefly lets work started by that click run
        // before the method ends.
        main.findViewById(TAB_IDS[0]).performClick();
        run(500);
    }

    /** Lets the app's network and image threads deliver to the main looper for a while of real time. */
    private static void run(long millis) throws InterruptedException {
        long end = System.currentTimeMillis() + millis;
        while (System.currentTimeMillis() < end) {
            // idle runs the main-looper tasks that are already due; the 20 ms sleep gives
            // background threads time to post more.
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(20);
        }
    }

    private static void print(String name, Activity activity) throws Exception {
        View decor = activity.getWindow().getDecorView();
        StringBuilder texts = new StringBuilder();
        collectTexts(decor, texts);
        System.out.println("== " + name + " (" + activity.getClass().getSimpleName() + "):\n" + texts);
        // The @Config qualifier gives a screen of 720 by 1280 pixels at xhdpi's 2x density, and
        // that screen bounds the decor size copied into the bitmap.
        Bitmap bitmap = Bitmap.createBitmap(decor.getWidth(), decor.getHeight(), Bitmap.Config.ARGB_8888);
        decor.draw(new Canvas(bitmap));
        File file = new File("target", "start-" + name + ".png");
        // mkdirs creates target when it is absent; its result is ignored because an existing
        // folder also makes it return false.
        file.getParentFile().mkdirs();
        try (OutputStream out = new FileOutputStream(file)) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        System.out.println("== screenshot " + file.getAbsolutePath());
    }

    private static void collectTexts(View view, StringBuilder texts) {
        // Skips views that are not VISIBLE or are hidden by an ancestor. The parent check keeps a
        // parentless root, for which isShown is false, from being skipped.
        if (view.getVisibility() != View.VISIBLE || !view.isShown() && view.getParent() != null) {
            return;
        }
        if (view instanceof TextView) {
            CharSequence text = ((TextView) view).getText();
            // An empty EditText reports its hint instead, so input fields still show up in the
            // printout.
            if (text.length() == 0 && view instanceof EditText) {
                text = ((EditText) view).getHint();
            }
            if (text != null && text.toString().trim().length() > 0) {
                // Each text is trimmed and its newlines are flattened so every view prints as one
                // indented line.
                texts.append("  ").append(text.toString().trim().replace('\n', ' ')).append('\n');
            }
        }
        if (view instanceof ViewGroup) {
            ViewGroup group = (ViewGroup) view;
            for (int i = 0; i < group.getChildCount(); i++) {
                collectTexts(group.getChildAt(i), texts);
            }
        }
    }

    private static void waitForPort(int port) throws InterruptedException {
        // Tries up to 300 connections 100 ms apart, about 30 seconds, and returns on the first one
        // accepted. On timeout it only logs, and the app run still goes ahead.
        for (int i = 0; i < 300; i++) {
            try (Socket socket = new Socket("127.0.0.1", port)) {
                return;
            } catch (Exception e) {
                Thread.sleep(100);
            }
        }
        System.out.println("== the API stand-in did not open port " + port);
    }
}
