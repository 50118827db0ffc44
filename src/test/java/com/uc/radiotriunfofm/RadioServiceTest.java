/*
 * Checks the service's periodic refresh. While a network is active, it downloads the config into
 * the cache and the developer logo again. While offline it skips the download, and once the
 * service is destroyed it stops.
 */
package com.uc.radiotriunfofm;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;

@RunWith(RobolectricTestRunner.class)
public class RadioServiceTest {

    private final Host host = new Host();

    /**
     * Reads the cached radio.xml and reports whether it holds the text; a missing or unreadable
     * file counts as no.
     */
    private boolean cachedConfigSays(String text) {
        try {
            return new String(Files.readAllBytes(new File(host.app.getCacheDir(), "radio.xml").toPath()), StandardCharsets.UTF_8).contains(text);
        } catch (Exception e) {
            return false;
        }
    }

    @Test
    public void theTimerDownloadsTheConfigAndItsImagesAgainOnlyWhileConnected() throws Exception {
        Station.serve();
        Station.openPlayer(host);
        ConnectivityManager connectivity = (ConnectivityManager) host.app.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo network = connectivity.getActiveNetworkInfo();
        // Idling 500 ms lets the first download finish. Deleting the logo and changing the served
        // title afterwards leaves markers that only a later refresh can restore.
        host.idle(500);
        File logo = new File(host.app.getCacheDir(), "logodev.png");
        assertTrue(logo.delete());
        Station.serve("Rádio Triunfo FM - A rádio que toca você", "Rádio Triunfo FM - Edição de Natal");

        shadowOf(connectivity).setActiveNetworkInfo(null);
        // An 11000 ms offline wait must see neither marker, so the timer skips downloads while
        // disconnected.
        assertFalse(host.until(() -> logo.exists() || cachedConfigSays("Edição de Natal"), 11000));

        shadowOf(connectivity).setActiveNetworkInfo(network);
        // Restoring the network lets the next refresh bring back both the logo and the new title.
        assertTrue(host.until(() -> logo.exists() && cachedConfigSays("Edição de Natal"), 11000));

        // After the service is destroyed, the timer must stop, so a deleted logo stays gone.
        host.serviceController.destroy();
        host.idle(1000);
        assertTrue(logo.delete());
        assertFalse(host.until(logo::exists, 11000));
    }
}
