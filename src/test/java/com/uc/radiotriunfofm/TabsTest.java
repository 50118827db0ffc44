/*
 * Robolectric tests of the player's bottom-navigation tabs and the screens they lead to: the radio
 * marquee, the HLS video with full screen and mute, the song request form, the news list with its
 * page menu, the custom tab for a news link, and the chat web view. Each test serves the default
 * config and opens PlayerActivity through Station.openPlayer, so RadioService is bound. It then
 * selects a tab and lets the looper run. The server and its request list are shared by all tests
 * in the run.
 */
package com.uc.radiotriunfofm;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.Dialog;
import android.app.DownloadManager;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.view.View;
import android.webkit.WebResourceRequest;
import android.webkit.WebView;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import androidx.fragment.app.DialogFragment;

import com.google.android.exoplayer2.Player;
import com.google.android.exoplayer2.SimpleExoPlayer;
import com.google.android.material.bottomnavigation.BottomNavigationView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowPausedAsyncTask;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import player.NewsItem;
import stubs.StationServer;

@RunWith(RobolectricTestRunner.class)
public class TabsTest {

    private final Host host = new Host();

    /**
     * Serves the default config, opens the player with its service bound, then selects the tab
     * with the given menu id. The step lets the fragment transaction and its posted work run
     * before views are read.
     */
    private PlayerActivity openTab(int tab) throws Exception {
        Station.serve();
        PlayerActivity player = Station.openPlayer(host);
        ((BottomNavigationView) player.findViewById(R.id.nav_view)).setSelectedItemId(tab);
        host.step();
        return player;
    }

    /**
     * A main-frame GET request for calling shouldOverrideUrlLoading directly; it carries only a
     * URL, and its headers are null.
     */
    private static WebResourceRequest request(String url) {
        return new WebResourceRequest() {
            public Uri getUrl() { return Uri.parse(url); }
            public boolean isForMainFrame() { return true; }
            public boolean isRedirect() { return false; }
            public boolean hasGesture() { return true; }
            public String getMethod() { return "GET"; }
            public Map<String, String> getRequestHeaders() { return null; }
        };
    }

    @Test
    public void radioTabShowsTheStationsTitleAsAMarquee() throws Exception {
        TextView marquee = openTab(R.id.navigation_radio).findViewById(R.id.msgrolando);
        assertEquals("Rádio Triunfo FM - A rádio que toca você", marquee.getText().toString());
        // A marquee TextView scrolls only while selected, so this checks that the scrolling was
        // switched on.
        assertTrue(marquee.isSelected());
    }

    @Test
    public void videoTabPlaysTheVideoStreamStopsTheRadioAndTogglesFullScreenAndMute() throws Exception {
        PlayerActivity player = openTab(R.id.navigation_video);
        // The video player is read from a static field of VideoFragment, so it holds whatever the
        // last created fragment put there.
        SimpleExoPlayer video = (SimpleExoPlayer) VideoFragment.player;
        assertEquals("http://127.0.0.1:18089/video/playlist.m3u8", video.getCurrentMediaItem().playbackProperties.uri.toString());
        // Waits in real time because ExoPlayer prepares on its own threads; either state shows the
        // stream was loaded.
        assertTrue(host.until(() -> video.getPlaybackState() == Player.STATE_READY || video.getPlaybackState() == Player.STATE_ENDED, 10000));
        // Opening the video tab must stop the radio service's playback.
        assertTrue(host.until(() -> !host.service.isPlaying(), 5000));
        // Applies the orientation the fragment asked for, so the layout checked is the one a
        // device would show.
        host.turnToRequestedOrientation();
        assertNotNull(player.findViewById(R.id.exoplayer));

        // The first click moves the player view into a full-screen dialog and the second brings it
        // back into the activity; each click is followed by the orientation it requested.
        player.findViewById(R.id.exo_fullscreen_button).performClick();
        host.turnToRequestedOrientation();
        assertTrue(ShadowDialog.getLatestDialog().isShowing());
        assertNotNull(ShadowDialog.getLatestDialog().findViewById(R.id.exoplayer));
        player.findViewById(R.id.exo_fullscreen_button).performClick();
        host.turnToRequestedOrientation();
        assertFalse(ShadowDialog.getLatestDialog().isShowing());
        assertNotNull(player.findViewById(R.id.exoplayer));

        // The mute button sets the volume to 0; the MUTE broadcast, handled after one step, brings
        // it back to 1.
        player.findViewById(R.id.exo_mute).performClick();
        assertEquals(0f, video.getVolume(), 0f);
        player.sendBroadcast(new Intent("MUTE"));
        host.step();
        assertEquals(1f, video.getVolume(), 0f);

        ((BottomNavigationView) player.findViewById(R.id.nav_view)).setSelectedItemId(R.id.navigation_radio);
        // Going back to the radio tab must restart the service's playback; up to 20 s of real time
        // is allowed for this.
        assertTrue(host.until(() -> host.service.isPlaying(), 20000));
    }

    @Test
    public void songRequestPostsTheFormAndShowsTheServersReply() throws Exception {
        // start returns the shared server; clearing its requests drops any left by earlier tests,
        // so index 0 is this form's post.
        StationServer server = StationServer.start();
        server.requests.clear();
        PlayerActivity player = openTab(R.id.navigation_pedir_musica);
        // The form is a DialogFragment added under this tag, so its fields are looked up in its
        // dialog, not in the activity.
        Dialog form = ((DialogFragment) player.getSupportFragmentManager().findFragmentByTag("PedirMusicaFragment")).getDialog();
        ((EditText) form.findViewById(R.id.etNome)).setText("Ana");
        ((EditText) form.findViewById(R.id.etEmail)).setText("ana@exemplo.com");
        ((EditText) form.findViewById(R.id.etCidade)).setText("Campinas");
        ((EditText) form.findViewById(R.id.etMusica)).setText("Asa Branca");
        form.findViewById(R.id.btnEnviar).performClick();
        // The reply appears later in a dialog with a WebView, so the test waits for it.
        assertTrue(host.until(() -> ShadowDialog.getLatestDialog().findViewById(R.id.webViewAlert) != null, 5000));
        // The map prints fields in the order they arrived, because the server keeps them in a
        // LinkedHashMap.
        assertEquals("{nome1=Ana, email1=ana@exemplo.com, cidade1=Campinas, musica1=Asa Branca}", server.requests.get(0).toString());
        WebView reply = ShadowDialog.getLatestDialog().findViewById(R.id.webViewAlert);
        assertTrue(shadowOf(reply).getLastLoadData().data.contains("Obrigado, Ana (Campinas). Você pediu: Asa Branca"));

        // Removing the urlpedir element leaves the app with no request URL. After the config is
        // downloaded again, a click still shows a reply dialog, but the server gets no second
        // request.
        Station.serve("<urlpedir>http://127.0.0.1:18089/pedir</urlpedir>", "");
        new RemoteDataLoader(host.app).downloadConfig();
        form.findViewById(R.id.btnEnviar).performClick();
        assertTrue(host.until(() -> ShadowDialog.getLatestDialog().findViewById(R.id.webViewAlert) != null, 5000));
        assertEquals(1, server.requests.size());

        // Restores the config, then collects background tasks instead of running them, so the form
        // can be dismissed before its post runs. Running the tasks afterwards must still post the
        // form and show the reply, even though the fragment is gone.
        Station.serve();
        new RemoteDataLoader(host.app).downloadConfig();
        List<Runnable> post = new ArrayList<>();
        ShadowPausedAsyncTask.overrideExecutor(post::add);
        form.findViewById(R.id.btnEnviar).performClick();
        ((DialogFragment) player.getSupportFragmentManager().findFragmentByTag("PedirMusicaFragment")).dismiss();
        player.getSupportFragmentManager().executePendingTransactions();
        post.forEach(Runnable::run);
        assertTrue(host.until(() -> server.requests.size() == 2 && ShadowDialog.getLatestDialog().findViewById(R.id.webViewAlert) != null, 5000));
    }

    @Test
    public void anOpenSongRequestFormIsRestoredOnceWhenTheScreenIsRecreated() throws Exception {
        openTab(R.id.navigation_pedir_musica);
        // The activity is destroyed and rebuilt, and FragmentManager restores the dialog fragment;
        // the count checks that no second form was added beside it.
        host.player.recreate();
        host.step();
        long forms = host.player.get().getSupportFragmentManager().getFragments().stream()
                .filter(fragment -> fragment instanceof SongRequestDialogFragment).count();
        assertEquals(1, forms);
    }

    @Test
    public void newsTabListsTheItemsAndATapOpensThePageWithItsMenu() throws Exception {
        PlayerActivity player = openTab(R.id.navigation_noticias);
        ListView list = player.findViewById(R.id.lvNoticia);
        // The adapter is set only after a background load, so the test waits for it.
        assertTrue(host.until(() -> list.getAdapter() != null, 5000));
        assertEquals(2, list.getAdapter().getCount());
        // Position 1 is the second served news item; getView with no convertView inflates a fresh
        // row.
        View row = list.getAdapter().getView(1, null, list);
        assertEquals("Campanha do agasalho começa", ((TextView) row.findViewById(R.id.tvTituloNoticia)).getText().toString());
        assertEquals("13/12/2026", ((TextView) row.findViewById(R.id.tvDataNoticia)).getText().toString());
        // The image view has a drawable only if the item's picture was loaded and set.
        assertNotNull(((ImageView) row.findViewById(R.id.ivNoticia)).getDrawable());

        list.performItemClick(row, 1, 1);
        // The tap started the Noticias activity, which Host.open launches from the recorded
        // intent.
        Noticias page = (Noticias) host.open(shadowOf(host.app).getNextStartedActivity());
        WebView web = page.findViewById(R.id.webView);
        assertEquals("http://127.0.0.1:18089/noticias/2.html", shadowOf(web).getLastLoadedUrl());
        shadowOf(page).clickMenuItem(R.id.item_refresh);
        // Refresh reloads the WebView once. Share starts a chooser whose wrapped EXTRA_INTENT
        // holds the title and URL. Download queues a DownloadManager request titled with the news
        // title.
        assertEquals(1, shadowOf(web).getReloadInvocations());
        shadowOf(page).clickMenuItem(R.id.item_share);
        Intent share = shadowOf(host.app).getNextStartedActivity().getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals("Campanha do agasalho começa http://127.0.0.1:18089/noticias/2.html", share.getStringExtra(Intent.EXTRA_TEXT));
        shadowOf(page).clickMenuItem(R.id.item_download);
        DownloadManager downloads = (DownloadManager) host.app.getSystemService(Context.DOWNLOAD_SERVICE);
        DownloadManager.Request download = shadowOf(downloads).getRequest(0);
        assertEquals("http://127.0.0.1:18089/noticias/2.html", shadowOf(download).getUri().toString());
        assertEquals("Campanha do agasalho começa", shadowOf(download).getTitle().toString());
        // For a download started from inside the page, the destination's last path segment is the
        // file name from the Content-Disposition header.
        shadowOf(web).getDownloadListener().onDownloadStart("http://127.0.0.1:18089/noticias/2.pdf", "WebView",
                "attachment; filename=\"agasalho.pdf\"", "application/pdf", 100);
        assertEquals("agasalho.pdf", shadowOf(shadowOf(downloads).getRequest(1)).getDestination().getLastPathSegment());

        // Background tasks are now dropped, so the news load never finishes and its loading dialog
        // stays up; leaving the tab must dismiss it.
        ShadowPausedAsyncTask.overrideExecutor(runnable -> { });
        BottomNavigationView tabs = player.findViewById(R.id.nav_view);
        tabs.setSelectedItemId(R.id.navigation_radio);
        host.step();
        tabs.setSelectedItemId(R.id.navigation_noticias);
        host.step();
        AlertDialog loading = ShadowAlertDialog.getLatestAlertDialog();
        assertTrue(loading.isShowing());
        tabs.setSelectedItemId(R.id.navigation_radio);
        host.step();
        assertFalse(loading.isShowing());
    }

    @Test
    public void noticiasActivityOpensTheNewsInACustomTabColouredColorPrimary() {
        NewsItem news = new NewsItem();
        news.setNewsLink("http://127.0.0.1:18089/noticias/1.html");
        // The news item is passed as the Noticia extra, and the activity starts a custom tab
        // intent for its link.
        host.launch(NoticiasActivity.class, new Intent(host.app, NoticiasActivity.class).putExtra("Noticia", news));
        Intent tab = shadowOf(host.app).getNextStartedActivity();
        assertEquals("http://127.0.0.1:18089/noticias/1.html", tab.getDataString());
        // The toolbar colour extra defaults to 0 when absent, which would not match colorPrimary.
        assertEquals(host.app.getColor(R.color.colorPrimary), tab.getIntExtra("android.support.customtabs.extra.TOOLBAR_COLOR", 0));
    }

    @Test
    public void chatOpensTheChatPageRewritesItsLinksAndClearsTheWebDataOnLeaving() throws Exception {
        PlayerActivity player = openTab(R.id.navigation_radio);
        // The chat button loads chat/7 into the chat WebView after a step.
        player.findViewById(R.id.fabChat).performClick();
        host.step();
        WebView chat = player.findViewById(R.id.webViewChat);
        assertEquals("http://127.0.0.1:18089/chat/7", shadowOf(chat).getLastLoadedUrl());
        // A link to the bare chat page with a fragment is taken over (true) and reloaded as chat/7
        // with the same fragment, #cb12.
        assertTrue(shadowOf(chat).getWebViewClient().shouldOverrideUrlLoading(chat, request("http://127.0.0.1:18089/chat#cb12")));
        assertEquals("http://127.0.0.1:18089/chat/7#cb12", shadowOf(chat).getLastLoadedUrl());

        // The fecharface link reloads chat/7 and asks for confirmation with the sairface text; the
        // positive button clears the WebView's cache, history and form data.
        shadowOf(chat).getWebViewClient().shouldOverrideUrlLoading(chat, request("http://127.0.0.1:18089/fecharface"));
        assertEquals("http://127.0.0.1:18089/chat/7", shadowOf(chat).getLastLoadedUrl());
        AlertDialog leave = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals(player.getString(R.string.sairface), shadowOf(leave).getMessage().toString());
        leave.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        host.step();
        assertTrue(shadowOf(chat).wasClearCacheCalled() && shadowOf(chat).wasClearHistoryCalled() && shadowOf(chat).wasClearFormDataCalled());
    }
}
