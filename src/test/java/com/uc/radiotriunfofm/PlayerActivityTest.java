/*
 * Robolectric tests for the player screen and the service it binds. Most tests change the stub
 * config with Station.serve, whose arguments pair a piece of the config with what it becomes, then
 * open the player. They then poll with host.until, which returns false if the condition never
 * holds within the given milliseconds. Playback state is read from host.service and the button
 * state from the drawable resource of btnPlayPause, so the two must agree before a test moves on.
 */
package com.uc.radiotriunfofm;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.ComponentName;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.wifi.WifiManager;
import android.os.SystemClock;
import android.telephony.TelephonyManager;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.google.android.material.bottomnavigation.BottomNavigationView;
import com.google.android.material.navigation.NavigationView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowPowerManager;

import java.io.File;
import java.io.InputStream;
import java.net.URL;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;

import stubs.StationServer;

@RunWith(RobolectricTestRunner.class)
public class PlayerActivityTest {

    private final Host host = new Host();

    /**
     * Returns the view's text as a String, or null when the TextView holds no text.
     */
    private String status(PlayerActivity player, int id) {
        CharSequence text = ((TextView) player.findViewById(id)).getText();
        return text == null ? null : text.toString();
    }

    /**
     * Reads the resource the play/pause drawable was made from, so R.mipmap.play or R.mipmap.pause
     * gives the button's state.
     */
    private int icon(PlayerActivity player) {
        return shadowOf(((ImageView) player.findViewById(R.id.btnPlayPause)).getDrawable()).getCreatedFromResId();
    }

    @Test
    public void playButtonStopsAndRestartsTheStreamAndTheNotificationShowsTheStation() throws Exception {
        Station.serve();
        PlayerActivity player = Station.openPlayer(host);
        // Preparing the stream may take a while, hence the 20000 ms wait. The first notification's
        // text must be the station title and slogan.
        assertTrue(host.until(() -> host.service.isPlaying() && icon(player) == R.mipmap.pause, 20000));
        Notification notification = shadowOf((NotificationManager) host.app.getSystemService(Context.NOTIFICATION_SERVICE)).getAllNotifications().get(0);
        assertEquals("Rádio Triunfo FM - A rádio que toca você", notification.extras.getCharSequence(Notification.EXTRA_TEXT).toString());

        player.findViewById(R.id.btnPlayPause).performClick();
        assertTrue(host.until(() -> !host.service.isPlaying() && icon(player) == R.mipmap.play, 5000));

        player.findViewById(R.id.btnPlayPause).performClick();
        assertTrue(host.until(() -> host.service.isPlaying() && icon(player) == R.mipmap.pause, 20000));

        // Simulates a dropped binding: after it, a click no longer reaches the service, so
        // playback goes on.
        shadowOf(host.app).getBoundServiceConnections().get(0).onServiceDisconnected(new ComponentName(host.app, RadioService.class));
        player.findViewById(R.id.btnPlayPause).performClick();
        assertTrue(host.service.isPlaying());
    }

    @Test
    public void programacaoShowsTheProgramTheAnnouncerAndThePhoto() throws Exception {
        Station.serve();
        PlayerActivity player = Station.openPlayer(host);
        assertTrue(host.until(() -> "Programa: Manhã Triunfo".equals(status(player, R.id.textostatus1)), 5000));
        assertEquals("Com: Carlos Alberto", status(player, R.id.textostatus2));
        ImageView photo = player.findViewById(R.id.imgProg);
        assertEquals(View.VISIBLE, photo.getVisibility());
        assertNotNull(photo.getDrawable());
    }

    @Test
    public void programacaoWithoutAProgramClearsTheTextsAndAnAnnouncerInTheSiteIsShownBare() throws Exception {
        // Emptying nomeprograma blanks both status lines while the photo still loads, which is why
        // the wait keys on the photo.
        Station.serve("<nomeprograma>Manhã Triunfo</nomeprograma>", "<nomeprograma></nomeprograma>");
        PlayerActivity player = Station.openPlayer(host);
        assertTrue(host.until(() -> ((ImageView) player.findViewById(R.id.imgProg)).getDrawable() != null, 5000));
        assertEquals("", status(player, R.id.textostatus1));
        assertEquals("", status(player, R.id.textostatus2));

        // An announcer named site is shown as the bare name, with no prefix, while the program
        // line keeps its prefix.
        Station.serve("<nomelocutor>Carlos Alberto</nomelocutor>", "<nomelocutor>site</nomelocutor>");
        PlayerActivity other = Station.openPlayer(host);
        assertTrue(host.until(() -> "site".equals(status(other, R.id.textostatus2)), 5000));
        assertEquals("Programa: Manhã Triunfo", status(other, R.id.textostatus1));
    }

    @Test
    public void siteShowsTheSiteNameAndSlogan() throws Exception {
        Station.serve("<display>programacao</display>", "<display>site</display>");
        PlayerActivity player = Station.openPlayer(host);
        assertTrue(host.until(() -> "Portal Triunfo".equals(status(player, R.id.textostatus1)), 5000));
        assertEquals("Notícias e música o dia todo", status(player, R.id.textostatus2));
    }

    @Test
    public void musicaShowsTheSongThatTheStreamPlaysNow() throws Exception {
        Station.serve("<display>programacao</display>", "<display>musica</display>");
        PlayerActivity player = Station.openPlayer(host);
        // The wait keys on the " Hz" ending of the stub stream's song text. The next line checks
        // that the shown text equals what fetchCurrentSong reads from the same stream.
        assertTrue(host.until(() -> status(player, R.id.textostatus1).endsWith(" Hz"), 8000));
        assertEquals(new RemoteDataLoader(host.app).fetchCurrentSong("http://127.0.0.1:" + StationServer.PORT + "/stream"),
                status(player, R.id.textostatus1));

        // Switching to site mode must replace the song text. Another 12000 ms of idling then shows
        // that no late song update overwrites it.
        Station.serve("<display>programacao</display>", "<display>site</display>");
        assertTrue(host.until(() -> "Portal Triunfo".equals(status(player, R.id.textostatus1)), 50000));
        host.idle(12000);
        assertEquals("Portal Triunfo", status(player, R.id.textostatus1));
    }

    @Test
    public void semConexaoShowsTheMessage() throws Exception {
        Station.serve("<display>programacao</display>", "<display>Sem conexão</display>");
        PlayerActivity player = Station.openPlayer(host);
        assertTrue(host.until(() -> "Sem conexão com a rádio".equals(status(player, R.id.textostatus1)), 5000));
    }

    @Test
    public void aStreamErrorWithoutNetworkShowsSemConexaoAndAMissingStreamIsUnavailable() throws Exception {
        // The stream points at a path that fails, and the active network is removed after the
        // config is downloaded. The stream therefore fails while offline, and the screen shows Sem
        // conexão with playback off.
        Station.serve("<stream>http://127.0.0.1:18089/stream</stream>", "<stream>http://127.0.0.1:18089/fora-do-ar</stream>");
        ConnectivityManager connectivity = (ConnectivityManager) host.app.getSystemService(Context.CONNECTIVITY_SERVICE);
        host.grantPermissions();
        new RemoteDataLoader(host.app).downloadConfig();
        shadowOf(connectivity).setActiveNetworkInfo(null);
        PlayerActivity player = host.launch(PlayerActivity.class, new Intent(host.app, PlayerActivity.class));
        assertTrue(host.until(() -> "Sem conexão".equals(status(player, R.id.textostatus1)), 20000));
        assertFalse(host.service.isPlaying());

        // Removing the stream element leaves the player with no stream, so it reports the stream
        // as unavailable and keeps the play icon.
        Station.serve("<stream>http://127.0.0.1:18089/stream</stream>", "");
        new RemoteDataLoader(host.app).downloadConfig();
        PlayerActivity unavailable = host.launch(PlayerActivity.class, new Intent(host.app, PlayerActivity.class));
        assertTrue(host.until(() -> "Stream indisponível".equals(status(unavailable, R.id.textostatus1)), 5000));
        assertEquals(R.mipmap.play, icon(unavailable));
    }

    @Test
    public void aStreamThatEndsIsPreparedAgainAfterFiveSecondsWithoutHoldingUpTheScreen() throws Exception {
        // Builds a short WAV from the live stub stream: 44 header bytes plus 32000 data bytes. It
        // rewrites the RIFF size at offset 4 as 36 + 32000 and the data size at offset 40 as
        // 32000, so the file ends where its header says.
        StationServer server = Station.serve("<stream>http://127.0.0.1:18089/stream</stream>", "<stream>http://127.0.0.1:18089/dois-segundos</stream>");
        try (InputStream live = new URL("http://127.0.0.1:" + StationServer.PORT + "/stream").openStream()) {
            byte[] wav = live.readNBytes(44 + 32000);
            ByteBuffer.wrap(wav).order(ByteOrder.LITTLE_ENDIAN).putInt(4, 36 + 32000).putInt(40, 32000);
            Files.write(new File(server.root, "dois-segundos").toPath(), wav);
        }
        Station.openPlayer(host);
        assertTrue(host.until(() -> host.service.isPlaying(), 15000));
        long clock = SystemClock.uptimeMillis();
        // After 4000 ms the clip has ended and playback is off, but the restart has not come yet.
        host.idle(4000);
        // A callback that held up the main thread with SystemClock.sleep would move the clock on.
        assertEquals(clock + 4000, SystemClock.uptimeMillis());
        assertFalse(host.service.isPlaying());
        // Within the next 10000 ms the stream is prepared again and plays.
        assertTrue(host.until(() -> host.service.isPlaying(), 10000));
    }

    @Test
    public void aCallStopsPlaybackAndItResumesAfterwards() throws Exception {
        Station.serve();
        PlayerActivity player = Station.openPlayer(host);
        assertTrue(host.until(() -> host.service.isPlaying(), 20000));
        TelephonyManager telephony = (TelephonyManager) host.app.getSystemService(Context.TELEPHONY_SERVICE);
        // Ringing and off-hook both stop playback; going idle after a ring resumes it.
        shadowOf(telephony).setCallState(TelephonyManager.CALL_STATE_RINGING, "11900000000");
        assertTrue(host.until(() -> !host.service.isPlaying(), 5000));
        shadowOf(telephony).setCallState(TelephonyManager.CALL_STATE_IDLE, null);
        assertTrue(host.until(() -> host.service.isPlaying(), 20000));

        shadowOf(telephony).setCallState(TelephonyManager.CALL_STATE_OFFHOOK, null);
        assertTrue(host.until(() -> !host.service.isPlaying(), 5000));
    }

    @Test
    public void exitFromTheToolbarOrTheDrawerSaysGoodbyeThenClosesAndStopsTheService() throws Exception {
        Station.serve("<display>programacao</display>", "<display>musica</display>");
        PlayerActivity player = Station.openPlayer(host);
        // Exit shows the goodbye dialog, and 3100 ms of idling is enough for the delayed close to
        // finish the activity and stop RadioService.
        shadowOf(player).clickMenuItem(R.id.menu_btn_sair);
        assertEquals(player.getString(R.string.msg_saida), shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString());
        host.idle(3100);
        assertTrue(player.isFinishing());
        assertEquals(RadioService.class.getName(), shadowOf(host.app).getNextStoppedService().getComponent().getClassName());
        // Taking the activity to destroy must release the wake lock and leave no Wi-Fi lock
        // active.
        host.player.pause().stop().destroy();
        assertFalse(ShadowPowerManager.getLatestWakeLock().isHeld());
        assertEquals(0, shadowOf((WifiManager) host.app.getSystemService(Context.WIFI_SERVICE)).getActiveLockCount());
        ((TextView) player.findViewById(R.id.textostatus1)).setText("");
        host.idle(12000);
        assertEquals("", status(player, R.id.textostatus1));

        // The drawer's exit item must take the same path as the toolbar's.
        PlayerActivity other = Station.openPlayer(host);
        ((NavigationView) other.findViewById(R.id.navView)).getMenu().performIdentifierAction(R.id.nav_item_sair, 0);
        assertEquals(other.getString(R.string.msg_saida), shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString());
        host.idle(3100);
        assertTrue(other.isFinishing());
        assertNotNull(shadowOf(host.app).getNextStoppedService());
    }

    @Test
    public void avaliarOpensTheStoreAndStopsAsking() throws Exception {
        Station.serve();
        Station.openPlayer(host);
        // The rating prompt is showing on this first open of the player.
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        assertTrue(dialog.isShowing());
        // The neutral button opens the store page for this package, after which a new open shows
        // no prompt.
        dialog.getButton(DialogInterface.BUTTON_NEUTRAL).performClick();
        host.step();
        Intent store = shadowOf(host.app).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, store.getAction());
        assertEquals(host.app.getString(R.string.compartilhar_part2) + "com.uc.radiotriunfofm", store.getDataString());
        ShadowAlertDialog.reset();
        Station.openPlayer(host);
        assertNull(ShadowAlertDialog.getLatestAlertDialog());
    }

    @Test
    public void depoisAsksAgainOnTheNextLaunchAndNaoAvaliarStopsAsking() throws Exception {
        Station.serve();
        Station.openPlayer(host);
        // The positive button defers, so the next open asks again; the negative button then stops
        // the prompt for good.
        ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        host.step();
        ShadowAlertDialog.reset();
        Station.openPlayer(host);
        AlertDialog again = ShadowAlertDialog.getLatestAlertDialog();
        assertNotNull(again);
        again.getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
        host.step();
        ShadowAlertDialog.reset();
        Station.openPlayer(host);
        assertNull(ShadowAlertDialog.getLatestAlertDialog());
    }

    @Test
    public void emptyLinksHideTheirDrawerItemsTabsAndButtons() throws Exception {
        // Each of the 14 tags gives a pair: the opening tag and its content, up to its closing
        // tag, is replaced by the bare opening tag. For example, a site element with a link inside
        // becomes an empty site element.
        String[] edits = new String[28];
        String[] tags = {"site", "facebook", "twitter", "instagram", "whatsapp", "messenger", "telefone",
                "contato", "location", "streamvideo", "pedirmusica", "widget", "chat", "idchat"};
        String xml = new String(Files.readAllBytes(new File("stubs/www/radio.xml").toPath()), StandardCharsets.UTF_8);
        for (int i = 0; i < tags.length; i++) {
            int start = xml.indexOf("<" + tags[i] + ">");
            edits[2 * i] = xml.substring(start, xml.indexOf("</" + tags[i] + ">", start));
            edits[2 * i + 1] = "<" + tags[i] + ">";
        }
        Station.serve(edits);
        PlayerActivity player = Station.openPlayer(host);
        android.view.Menu drawer = ((NavigationView) player.findViewById(R.id.navView)).getMenu();
        // Every link item hides when its link is empty, while share needs no link and stays
        // visible.
        for (int id : new int[]{R.id.nav_item_site, R.id.nav_item_face, R.id.nav_item_twitter, R.id.nav_item_insta,
                R.id.nav_item_messenger, R.id.nav_item_tel, R.id.nav_item_mail, R.id.nav_item_maps}) {
            assertFalse(drawer.findItem(id).isVisible());
        }
        assertTrue(drawer.findItem(R.id.nav_item_share).isVisible());
        android.view.Menu tabs = ((BottomNavigationView) player.findViewById(R.id.nav_view)).getMenu();
        assertFalse(tabs.findItem(R.id.navigation_video).isVisible());
        assertFalse(tabs.findItem(R.id.navigation_pedir_musica).isVisible());
        assertFalse(tabs.findItem(R.id.navigation_noticias).isVisible());
        assertTrue(tabs.findItem(R.id.navigation_radio).isVisible());
        // The WhatsApp and chat buttons become INVISIBLE, not GONE.
        assertEquals(View.INVISIBLE, player.findViewById(R.id.fabWhats).getVisibility());
        assertEquals(View.INVISIBLE, player.findViewById(R.id.fabChat).getVisibility());
    }
}
