/*
 * Robolectric tests for the player's navigation drawer, its WhatsApp button and the about screen.
 * Each test opens the player against the stub station config and taps an item. It then reads the
 * next activity the app started, which is how a chooser, a view intent or a package-bound intent
 * shows up. Link resolution goes through the shadow package manager. Tests install viewers for a
 * scheme, or packages by name, to steer which branch the app takes.
 */
package com.uc.radiotriunfofm;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.ComponentName;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.PackageInfo;
import android.webkit.WebView;
import android.widget.ImageView;
import android.widget.TextView;

import com.google.android.material.navigation.NavigationView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowPausedAsyncTask;

import java.util.ArrayList;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class DrawerTest {

    /**
     * host.app is the application whose started activities each test reads.
     */
    private final Host host = new Host();

    /**
     * Serves the default config and opens the player. It then clears the started activities, so
     * the first read in a test sees only what the tap started.
     */
    private PlayerActivity player() throws Exception {
        Station.serve();
        PlayerActivity player = Station.openPlayer(host);
        shadowOf(host.app).clearNextStartedActivities();
        return player;
    }

    /**
     * Runs the drawer action for the item and lets pending main-thread work run. It then pops the
     * next started activity, which is null when nothing was started.
     */
    private Intent tap(PlayerActivity player, int item) {
        ((NavigationView) player.findViewById(R.id.navView)).getMenu().performIdentifierAction(item, 0);
        host.step();
        return shadowOf(host.app).getNextStartedActivity();
    }

    /** An app of the device that views links of the scheme. */
    private void installViewer(String scheme) throws Exception {
        // A fake activity with a VIEW filter in the DEFAULT category for the scheme is what an
        // implicit view intent with that scheme needs in order to resolve.
        ComponentName viewer = new ComponentName("viewer." + scheme, "viewer." + scheme + ".View");
        shadowOf(host.app.getPackageManager()).addActivityIfNotPresent(viewer);
        IntentFilter filter = new IntentFilter(Intent.ACTION_VIEW);
        filter.addCategory(Intent.CATEGORY_DEFAULT);
        filter.addDataScheme(scheme);
        shadowOf(host.app.getPackageManager()).addIntentFilterForActivity(viewer, filter);
    }

    /**
     * The package only looks installed and declares no activities, so tests using it check only
     * which package the app picks.
     */
    private void installPackage(String name) {
        PackageInfo info = new PackageInfo();
        info.packageName = name;
        shadowOf(host.app.getPackageManager()).installPackage(info);
    }

    @Test
    public void drawerLinksOpenTheConfigsLinksThroughAChooser() throws Exception {
        // http, tel and geo viewers make every drawer link resolvable, so each tap must go through
        // a chooser.
        PlayerActivity player = player();
        for (String scheme : new String[]{"http", "tel", "geo"}) {
            installViewer(scheme);
        }
        int[] items = {R.id.nav_item_site, R.id.nav_item_face, R.id.nav_item_messenger, R.id.nav_item_tel,
                R.id.nav_item_insta, R.id.nav_item_maps, R.id.nav_item_twitter};
        // items and links are parallel arrays: item i must open the link at index i.
        String[] links = {"http://127.0.0.1:18089/site.html", "http://127.0.0.1:18089/facebook.html",
                "http://127.0.0.1:18089/messenger.html", "tel:+5511900000000", "http://127.0.0.1:18089/instagram.html",
                "geo:-23.55,-46.63?q=Rádio Triunfo FM", "http://127.0.0.1:18089/twitter.html"};
        for (int i = 0; i < items.length; i++) {
            Intent chooser = tap(player, items[i]);
            assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
            Intent view = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
            assertEquals(Intent.ACTION_VIEW, view.getAction());
            assertEquals(links[i], view.getDataString());
        }
    }

    @Test
    public void anUnresolvedLinkOpensTheFallbackInTheProvidersAppOrInAnyViewer() throws Exception {
        PlayerActivity player = player();
        // With checkActivities on, an intent that no activity handles is not recorded as started.
        // With no viewers installed, the tel and maps items therefore start nothing.
        shadowOf(host.app).checkActivities(true);
        assertNull(tap(player, R.id.nav_item_tel));
        assertNull(tap(player, R.id.nav_item_maps));
        // With the check off, the facebook fallback is recorded even though nothing handles it.
        // With no provider package installed, it carries no package, so any viewer may take it.
        shadowOf(host.app).checkActivities(false);
        Intent any = tap(player, R.id.nav_item_face);
        assertEquals("fb://page/radiotriunfofm", any.getDataString());
        assertNull(any.getPackage());

        // Installed packages set the target: the lite app is chosen when it is alone, and once the
        // main app is present it wins over lite.
        installPackage("com.facebook.lite");
        assertEquals("com.facebook.lite", tap(player, R.id.nav_item_face).getPackage());
        installPackage("com.facebook.katana");
        Intent app = tap(player, R.id.nav_item_face);
        assertEquals("com.facebook.katana", app.getPackage());
        assertEquals("fb://page/radiotriunfofm", app.getDataString());
    }

    @Test
    public void contatoShowsTheContactPageInAFullScreenDialog() throws Exception {
        PlayerActivity player = player();
        ((NavigationView) player.findViewById(R.id.navView)).getMenu().performIdentifierAction(R.id.nav_item_mail, 0);
        // The contact page opens in a WebView inside a dialog rather than a started activity, so
        // the test checks the dialog and the WebView's last loaded URL.
        WebView page = ShadowDialog.getLatestDialog().findViewById(R.id.webViewContato);
        assertTrue(ShadowDialog.getLatestDialog().isShowing());
        assertEquals("http://127.0.0.1:18089/contato.html", shadowOf(page).getLastLoadedUrl());
    }

    @Test
    public void compartilharSharesTheAppsTextAndStoreLink() throws Exception {
        // Sharing goes through a chooser around a SEND intent whose text is the fixed share
        // message with the store link.
        Intent chooser = tap(player(), R.id.nav_item_share);
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        Intent share = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_SEND, share.getAction());
        assertEquals("Ouça a rádio no seu celular - Rádio Triunfo FM - https://play.google.com/store/apps/details?id=com.uc.radiotriunfofm",
                share.getStringExtra(Intent.EXTRA_TEXT));
    }

    @Test
    public void sobreShowsTheDeveloperAndTheVersionAndOpensMailAndSite() throws Exception {
        Intent about = tap(player(), R.id.nav_item_sobre_app);
        // The about intent carries the station record under the "Radio" extra.
        assertNotNull(about.getSerializableExtra("Radio"));
        // AsyncTask work is queued rather than run, which holds back the developer details. Clicks
        // on the email and the site before parsing must therefore start nothing.
        List<Runnable> parse = new ArrayList<>();
        ShadowPausedAsyncTask.overrideExecutor(parse::add);
        SobreActivity sobre = (SobreActivity) host.open(about);
        TextView email = sobre.findViewById(R.id.tvEmailDev);
        email.performClick();
        sobre.findViewById(R.id.tvSiteDev).performClick();
        assertNull(shadowOf(host.app).getNextStartedActivity());
        // Running the queued tasks lets the about screen fill in, and until polls for up to 5000
        // ms.
        parse.forEach(Runnable::run);
        assertTrue(host.until(() -> "contato@desenvolvedor.example".equals(email.getText().toString()), 5000));
        assertEquals("http://127.0.0.1:18089/desenvolvedor.html", ((TextView) sobre.findViewById(R.id.tvSiteDev)).getText().toString());
        assertEquals("Versão 1.0", ((TextView) sobre.findViewById(R.id.tvVersion)).getText().toString());
        assertNotNull(((ImageView) sobre.findViewById(R.id.ivLogoDev)).getDrawable());

        // Once the screen is filled in, the email click starts a chooser around a mail intent,
        // with the address as the scheme-specific part of its data.
        email.performClick();
        Intent mail = shadowOf(host.app).getNextStartedActivity().getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals("contato@desenvolvedor.example", mail.getData().getSchemeSpecificPart());
        sobre.findViewById(R.id.tvSiteDev).performClick();
        assertEquals("http://127.0.0.1:18089/desenvolvedor.html", shadowOf(host.app).getNextStartedActivity().getDataString());
        // voltar finishes the screen and accepts a null view.
        sobre.voltar(null);
        assertTrue(sobre.isFinishing());
    }

    @Test
    public void whatsAppButtonOpensTheLinkThroughAChooserTheAppOrTheFallback() throws Exception {
        PlayerActivity player = player();
        // With neither an http viewer nor the app installed, the button falls back to the whatsapp
        // link with no package.
        player.findViewById(R.id.fabWhats).performClick();
        Intent fallback = shadowOf(host.app).getNextStartedActivity();
        assertEquals("whatsapp://send?phone=5511900000000", fallback.getDataString());
        assertNull(fallback.getPackage());

        // With the package present, the fallback is bound to it.
        installPackage("com.whatsapp");
        player.findViewById(R.id.fabWhats).performClick();
        assertEquals("com.whatsapp", shadowOf(host.app).getNextStartedActivity().getPackage());

        // Once an http viewer exists, the main link takes precedence and goes through a chooser.
        installViewer("http");
        player.findViewById(R.id.fabWhats).performClick();
        Intent chooser = shadowOf(host.app).getNextStartedActivity();
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        assertEquals("http://127.0.0.1:18089/whatsapp.html", ((Intent) chooser.getParcelableExtra(Intent.EXTRA_INTENT)).getDataString());
    }
}
