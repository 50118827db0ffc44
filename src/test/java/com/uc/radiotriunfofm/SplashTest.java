/*
 * Robolectric tests of the launch screen, MainActivity. With the permissions allowed, it animates
 * its logo and layout, caches the config and its media, and hands over to PlayerActivity. Refused
 * permissions either show a toast or close the screen, depending on the rationale flag. With no
 * network and nothing cached, it opens OffLine, whose reload restarts MainActivity and whose back
 * key closes it. Host answers the permission request and advances the looper.
 */
package com.uc.radiotriunfofm;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.view.KeyEvent;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import java.io.File;

@RunWith(RobolectricTestRunner.class)
public class SplashTest {

    private final Host host = new Host();

    @Test
    public void allowedPermissionsDownloadTheConfigAndOpenThePlayer() throws Exception {
        // The download that follows the permission answer fetches from this server, so the server
        // must be running before the activity is set up.
        Station.serve();
        MainActivity splash = Robolectric.buildActivity(MainActivity.class).setup().get();
        host.answerPermissions(splash, true);
        assertNotNull(splash.findViewById(R.id.logomarca).getAnimation());
        assertNotNull(splash.findViewById(R.id.lin_lay).getAnimation());

        // 10 s of real time covers the download and the splash delay; if no activity starts in
        // that time, next is null and the following line throws NullPointerException rather than
        // failing an assertion.
        Intent next = host.awaitStartedActivity(10000);
        assertEquals(PlayerActivity.class.getName(), next.getComponent().getClassName());
        assertTrue(splash.isFinishing());
        // Each file name is the assertion message, so a failure names the file; length() is 0 both
        // for an empty file and for a missing one.
        for (String name : new String[]{"radio.xml", "locutor.png", "noticia1.png", "noticia2.png", "logodev.png"}) {
            assertTrue(name, new File(host.app.getCacheDir(), name).length() > 0);
        }
    }

    @Test
    public void refusedPermissionsAreAskedAgainUntilNoLongerAsked() {
        MainActivity splash = Robolectric.buildActivity(MainActivity.class).setup().get();
        // With the rationale flag true, a refusal leaves the screen open and shows a toast.
        shadowOf(host.app.getPackageManager()).setShouldShowRequestPermissionRationale(Manifest.permission.READ_PHONE_STATE, true);
        host.answerPermissions(splash, false);
        assertEquals("É necessário fornecer permissão para o app funcionar!", ShadowToast.getTextOfLatestToast());
        assertFalse(splash.isFinishing());

        // With the flag now false, the same refusal closes the splash instead.
        shadowOf(host.app.getPackageManager()).setShouldShowRequestPermissionRationale(Manifest.permission.READ_PHONE_STATE, false);
        host.answerPermissions(splash, false);
        assertTrue(splash.isFinishing());
    }

    @Test
    public void offlineWithoutCachedConfigOpensOffLineWhichReloadsOrCloses() throws Exception {
        ConnectivityManager connectivity = (ConnectivityManager) host.app.getSystemService(Context.CONNECTIVITY_SERVICE);
        // No active network, and this test starts no server, so radio.xml is never cached, as the
        // check below confirms.
        shadowOf(connectivity).setActiveNetworkInfo(null);
        host.grantPermissions();
        Robolectric.buildActivity(MainActivity.class).setup();
        Intent next = host.awaitStartedActivity(10000);
        assertEquals(OffLine.class.getName(), next.getComponent().getClassName());
        assertFalse(new File(host.app.getCacheDir(), "radio.xml").exists());

        OffLine offline = (OffLine) host.open(next);
        // The tapped View is passed as null; the test expects a new MainActivity to be started and
        // OffLine to finish.
        offline.recarregar(null);
        assertEquals(MainActivity.class.getName(), shadowOf(host.app).getNextStartedActivity().getComponent().getClassName());
        assertTrue(offline.isFinishing());

        // Opening the same intent again gives a fresh OffLine, so the back key is tried on a
        // screen that has not finished yet.
        OffLine again = (OffLine) host.open(next);
        again.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
        assertTrue(again.isFinishing());
    }
}
