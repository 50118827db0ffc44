/*
 * Runs the whole app once. The splash gets its permissions; then each activity the app starts is
 * opened, given 3 s of app time, printed and captured, until none follows within 15 s of real
 * time. Intents for other apps are printed instead of opened.
 */
package com.uc.radiotriunfofm;

import android.app.Activity;
import android.content.Intent;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;

import stubs.StationServer;

/**
 * The README's start: starts the station stand-in, runs the app under Robolectric from the
 * launcher, as a user would, and prints what each screen shows and saves its screenshot in
 * target/screens.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class StartApp {

    @Test
    public void start() throws Exception {
        StationServer.start();
        Host host = new Host();
        Activity screen = host.launch(MainActivity.class, new Intent(Intent.ACTION_MAIN));
        host.answerPermissions(screen, true);
        // Sixteen steps, 1.6 s of app time, pass before the splash is described and captured.
        host.idle(1600);
        int shown = 1;
        show(host, screen, shown);
        Intent next;
        // Each pass waits up to 15 s of real time; the run ends when no activity is started in
        // that time.
        while ((next = host.awaitStartedActivity(15000)) != null) {
            screen = host.open(next);
            if (screen == null) {
                System.out.println("The app asks another app for " + next);
                continue;
            }
            host.idle(3000);
            show(host, screen, ++shown);
        }
    }

    private void show(Host host, Activity screen, int number) throws Exception {
        System.out.println(host.describe(screen));
        // Screenshots are numbered in the order the screens appear, for example
        // 2-PlayerActivity.png.
        System.out.println("  screenshot: " + host.screenshot(screen, number + "-" + screen.getClass().getSimpleName()));
    }
}
