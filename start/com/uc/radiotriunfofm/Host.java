/*
 * Shared by the tests and StartApp: each instance holds the application, and after a
 * PlayerActivity launch it also holds the bound RadioService and the controllers for both. Time
 * advances only through step, which idles the main looper and then sleeps so that real threads
 * keep up; until, idle and awaitStartedActivity are built on it. Started activities are read from
 * Robolectric's queue, and each read removes the intent, so callers must take intents in the order
 * the app starts them.
 */
package com.uc.radiotriunfofm;

import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.Application;
import android.content.ComponentName;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadows.ShadowLooper;

import java.io.File;
import java.io.FileOutputStream;
import java.util.concurrent.TimeUnit;

/**
 * The host's part of Android, played by Robolectric: it grants what a user allows, lets time pass,
 * opens the activities that the app starts and creates and binds RadioService as Android would.
 * The app's own code does the rest.
 */
public class Host {

    public final Application app = RuntimeEnvironment.getApplication();
    /**
     * service, serviceController and player stay null until PlayerActivity is launched through
     * launch, and are replaced at each such launch.
     */
    public RadioService service;
    public ServiceController<RadioService> serviceController;
    public ActivityController<PlayerActivity> player;

    /** The three permissions that MainActivity asks for, allowed by the user beforehand. */
    public void grantPermissions() {
        shadowOf(app).grantPermissions(Manifest.permission.READ_PHONE_STATE,
                Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.FOREGROUND_SERVICE);
    }

    /** The user's answer to the permission request that the activity made last. */
    public void answerPermissions(Activity activity, boolean allow) {
        // Precondition: the next queued started activity must be the permission request, because
        // its names extra is read without a check.
        Intent request = shadowOf(app).getNextStartedActivity();
        String[] names = request.getStringArrayExtra("android.content.pm.extra.REQUEST_PERMISSIONS_NAMES");
        int[] results = new int[names.length];
        // Every permission gets the same answer; for example, allow false gives PERMISSION_DENIED
        // for each of the three names.
        java.util.Arrays.fill(results, allow ? PackageManager.PERMISSION_GRANTED : PackageManager.PERMISSION_DENIED);
        if (allow) {
            // Granted before the result is delivered, so permission checks made in the callback
            // already pass.
            shadowOf(app).grantPermissions(names);
        }
        shadowOf(activity).receiveResult(request, Activity.RESULT_OK, new Intent()
                .putExtra("android.content.pm.extra.REQUEST_PERMISSIONS_NAMES", names)
                .putExtra("android.content.pm.extra.REQUEST_PERMISSIONS_RESULTS", results));
    }

    /**
     * 100 ms of Robolectric's clock, taking at least 100 ms of real time, so that the app's clock
     * runs no faster than its background threads, its network and the live stream.
     */
    public void step() {
        long began = System.currentTimeMillis();
        ShadowLooper.idleMainLooper(100, TimeUnit.MILLISECONDS);
        try {
            // Sleeps only what remains of the 100 ms; idling that took 130 ms gives max(0, -30) =
            // 0, so there is no sleep.
            Thread.sleep(Math.max(0, 100 - (System.currentTimeMillis() - began)));
        } catch (InterruptedException e) {
            Thread.currentThread().interrupt();
        }
    }

    public void idle(long millis) {
        // Rounds up to whole steps: idle(150) runs two steps (200 ms), and idle(0) runs none.
        for (long passed = 0; passed < millis; passed += 100) {
            step();
        }
    }

    /** Lets time pass until the condition holds, for at most realMillis of real time. */
    public boolean until(java.util.function.BooleanSupplier condition, long realMillis) {
        long end = System.currentTimeMillis() + realMillis;
        // A condition that is already true returns at once. A step that ends past the deadline is
        // still followed by one more check, so the wait can overrun by up to one step.
        while (!condition.getAsBoolean()) {
            if (System.currentTimeMillis() > end) {
                return false;
            }
            step();
        }
        return true;
    }

    /** Lets time pass until the app starts an activity, for at most realMillis of real time. */
    public Intent awaitStartedActivity(long realMillis) {
        Intent[] next = new Intent[1];
        // getNextStartedActivity removes the intent it returns, so the intent is kept in the
        // array, the only way the lambda can hand it out; the result is null after a timeout.
        until(() -> (next[0] = shadowOf(app).getNextStartedActivity()) != null, realMillis);
        return next[0];
    }

    public <T extends Activity> T launch(Class<T> type, Intent intent) {
        // PlayerActivity goes through openPlayer so its service binding is answered; any other
        // activity is simply set up.
        if (type == PlayerActivity.class) {
            return type.cast(openPlayer(intent));
        }
        return Robolectric.buildActivity(type, intent).setup().get();
    }

    /** Opens an activity of this app that the app started; null for another app's intent. */
    public Activity open(Intent intent) throws ClassNotFoundException {
        ComponentName component = intent.getComponent();
        // An intent with no component, such as an implicit one, or with another package gives
        // null.
        if (component == null || !component.getPackageName().equals(app.getPackageName())) {
            return null;
        }
        return launch(Class.forName(component.getClassName()).asSubclass(Activity.class), intent);
    }

    /**
     * As Android does: PlayerActivity binds and starts RadioService; the service gets the bound
     * intent in onBind and is created, the activity's connection gets its binder, then the
     * service gets onStartCommand.
     */
    private PlayerActivity openPlayer(Intent intent) {
        serviceController = Robolectric.buildService(RadioService.class);
        service = serviceController.get();
        // Makes the activity's bindService answer with this service's binder.
        shadowOf(app).setComponentNameAndServiceForBindService(new ComponentName(app, RadioService.class), service.binder);
        // Drops earlier started services, so the next one read is the one this activity starts.
        shadowOf(app).clearStartedServices();
        player = Robolectric.buildActivity(PlayerActivity.class, intent)
                .create().start().postCreate(null).resume();
        Intent bound = shadowOf(app).getNextStartedService();
        // onBind takes the bound intent first: create() lets the main looper run, and with it the
        // connection's callback.
        service.onBind(bound);
        serviceController.create();
        // The window is shown only after the service exists. A step then lets posted work run
        // before onStartCommand is called with flags 0 and startId 1.
        player.visible();
        step();
        service.onStartCommand(bound, 0, 1);
        return player.get();
    }

    /** Turns the device to the orientation that the player screen asked for, as Android does. */
    public void turnToRequestedOrientation() {
        // Any requested orientation other than landscape turns the device to portrait.
        boolean landscape = player.get().getRequestedOrientation() == android.content.pm.ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE;
        RuntimeEnvironment.setQualifiers(landscape ? "+land" : "+port");
        player.configurationChange();
    }

    /** The texts that a screen shows, in layout order. */
    public String describe(Activity activity) {
        StringBuilder out = new StringBuilder(activity.getClass().getSimpleName() + ":");
        collect(activity.getWindow().getDecorView(), out);
        return out.toString();
    }

    private void collect(View view, StringBuilder out) {
        // An invisible or gone view hides its whole subtree, so the subtree is skipped.
        if (view.getVisibility() != View.VISIBLE) {
            return;
        }
        // Each non-empty text is appended as " [text]", giving for example "MainActivity: [A]
        // [B]".
        if (view instanceof TextView && ((TextView) view).getText().length() > 0) {
            out.append(" [").append(((TextView) view).getText()).append(']');
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                collect(((ViewGroup) view).getChildAt(i), out);
            }
        }
    }

    /** Draws the screen into target/screens/NAME.png. */
    public File screenshot(Activity activity, String name) throws Exception {
        View root = activity.getWindow().getDecorView();
        // A view not yet laid out has a width or height of 0, which createBitmap rejects, so each
        // side is at least 1 pixel.
        Bitmap bitmap = Bitmap.createBitmap(Math.max(1, root.getWidth()), Math.max(1, root.getHeight()), Bitmap.Config.ARGB_8888);
        root.draw(new Canvas(bitmap));
        // The path is relative to the working directory, and a file with the same name is
        // overwritten.
        File file = new File("target/screens", name + ".png");
        file.getParentFile().mkdirs();
        try (FileOutputStream out = new FileOutputStream(file)) {
            // PNG is lossless, so the quality value 100 has no effect.
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        return file;
    }
}
