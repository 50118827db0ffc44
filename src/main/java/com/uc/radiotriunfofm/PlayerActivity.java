/*
 * Drives the app's main screen around a bound RadioService. onCreate parses the station config
 * from XML, binds the service with the station in the intent, and builds the toolbar, drawer and
 * bottom navigation with the station as an argument of each destination. It then starts
 * phone-state listening, the wake and Wi-Fi locks, the info timer and the rating dialog, and hides
 * links the station lacks. onStart starts the service on each start, and the play button goes
 * through togglePlayback to the service. Timer threads reach the views only through
 * showNowPlaying, and onDestroy undoes the binding, receiver, locks, timers and listener.
 */
package com.uc.radiotriunfofm;

import android.app.AlertDialog;
import android.content.ComponentName;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.ServiceConnection;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.graphics.Bitmap;
import android.net.Uri;
import android.net.wifi.WifiManager;
import android.os.Bundle;
import android.os.Handler;
import android.os.IBinder;
import android.os.PowerManager;
import android.telephony.PhoneStateListener;
import android.telephony.TelephonyManager;
import android.view.Gravity;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.ActionBarDrawerToggle;
import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;
import androidx.drawerlayout.widget.DrawerLayout;
import androidx.navigation.NavArgument;
import androidx.navigation.NavController;
import androidx.navigation.Navigation;
import androidx.navigation.ui.AppBarConfiguration;
import androidx.navigation.ui.NavigationUI;

import com.google.android.material.bottomnavigation.BottomNavigationView;
import com.google.android.material.navigation.NavigationView;

import player.AppInfo;
import player.RadioStation;

import java.util.List;
import java.util.Timer;
import java.util.TimerTask;

public class PlayerActivity extends AppCompatActivity implements NavigationView.OnNavigationItemSelectedListener {
    /**
     * Station parsed once in onCreate. The same object goes into the service intent, the nav graph
     * arguments, each NavigationMenuHandler and the timer threads.
     */
    private RadioStation radio;
    private Intent serviceIntent;
    /**
     * Start-destination arguments for the nav graph, holding the station under the key Radio that
     * the fragments read.
     */
    private Bundle extras;
    /**
     * Null until the first onResume; onDestroy unregisters it.
     */
    private PlaybackReceiver receiver;
    /**
     * Last known play state, written by updatePlayButton and isPlaying; togglePlayback reads it to
     * choose between stopping and starting.
     */
    private boolean playing = false;
    private ImageView fabWhats;
    private ImageView imgProg;
    private TextView textStatus1;
    private TextView textStatus2;
    private ImageView btnPlayPause;
    private ImageView fabChat;
    private TelephonyManager telephonyManager;
    private CallStateListener callStateListener;
    private PowerManager powerManager;
    private PowerManager.WakeLock wakeLock;
    private WifiManager wifiManager;
    private WifiManager.WifiLock wifiLock;
    private BottomNavigationView bottomNavigationView;
    private DrawerLayout drawerLayout;
    private NavigationView navigationView;
    private AppBarConfiguration appBarConfiguration;
    private NavController navController;
    protected RadioService radioService;
    private Timer infoTimer;
    /**
     * Replaced by each info pass of type musica; the next info pass cancels it before parsing
     * again.
     */
    private Timer songTimer;
    /**
     * radioService is null until onServiceConnected runs and again after onServiceDisconnected.
     * isPlaying and togglePlayback check for that, but confirmExit expects a bound service.
     */
    private ServiceConnection serviceConnection = new ServiceConnection() {
        @Override
        public void onServiceConnected(ComponentName componentName, IBinder iBinder) {
            radioService = ((RadioService.LocalBinder)iBinder).getService();
            radioService.initPlayer();
        }

        @Override
        public void onServiceDisconnected(ComponentName componentName) {
            radioService = null;
        }
    };

    /**
     * Prefers any activity that handles the web URL, shown through a chooser titled with
     * mediaName. Only when none resolves does it fall back to the app URI. For the names Facebook,
     * Twitter and Whatsapp it targets the first installed of two packages; for any other name, or
     * when neither package is installed, it sends the app URI as a plain view intent. Example: no
     * handler for the URL, Twitter given, only the second package installed, so the app URI opens
     * in that package.
     */
    private void openLinkWithApp(String url, String appUrl, String mediaName) {
        Toast.makeText(this, "aguarde... redirecionando...", Toast.LENGTH_LONG).show();
        Uri uri = Uri.parse(url);
        Uri uriApp = Uri.parse(appUrl);

        Intent internetIntent = new Intent(Intent.ACTION_VIEW, uri);
        Intent openInApp = new Intent(Intent.ACTION_VIEW, uriApp);

        PackageManager packageManager = getPackageManager();

        List<ResolveInfo> internetList = packageManager.queryIntentActivities(internetIntent, 0);

        // True when at least one activity resolves the web intent; appUrl is then not used.
        boolean canOpenUrl = (internetList.size() > 0);

        if (canOpenUrl) {
            openInApp = Intent.createChooser(internetIntent, mediaName);
        } else {
            String pack1 = null;
            String pack2 = null;
            if ("Facebook".equals(mediaName)) {
                pack1 = "com.facebook.katana";
                pack2 = "com.facebook.lite";
            }
            if ("Twitter".equals(mediaName)) {
                pack1 = "com.twitter.android";
                pack2 = "com.twitter.android.lite";
            }
            if ("Whatsapp".equals(mediaName)) {
                pack1 = "com.whatsapp";
                pack2 = "com.whatsapp.w4b";
            }

            if (isPackageInstalled(pack1)) {
                openInApp.setPackage(pack1);
            } else if (isPackageInstalled(pack2)) {
                openInApp.setPackage(pack2);
            } else {
                // A fresh intent, so no package is set and the system picks any handler of the app
                // URI.
                openInApp = new Intent(Intent.ACTION_VIEW, uriApp);
            }

        }
        startActivity(openInApp);
    }

    /**
     * Asks the package manager for the package; NameNotFoundException means not installed and is
     * printed before returning false.
     */
    private boolean isPackageInstalled(String packageName) {
        try {
            getPackageManager().getPackageInfo(packageName, 0);
            return true;
        }catch(PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }
        return false;
    }

    /**
     * Holds a partial wake lock, which keeps the CPU running with the screen off, and a
     * high-performance Wi-Fi lock for the stream. Both are acquired with no timeout and stay held
     * until onDestroy releases them, so this runs once per activity instance, from onCreate.
     */
    private void acquireLocks() {
        powerManager = (PowerManager) getSystemService(Context.POWER_SERVICE);
        wakeLock = powerManager.newWakeLock(PowerManager.PARTIAL_WAKE_LOCK, "myapp:MyWakeLock");


        wifiManager = (WifiManager) getApplicationContext().getSystemService(Context.WIFI_SERVICE);
        wifiLock = wifiManager.createWifiLock(WifiManager.WIFI_MODE_FULL_HIGH_PERF, "wifilock");

        wakeLock.acquire();
        wifiLock.acquire();

    }

    /**
     * Registers a CallStateListener for call-state changes; onDestroy stops it by passing the same
     * listener with LISTEN_NONE, under the same null check.
     */
    private void listenPhoneState() {
        telephonyManager = (TelephonyManager) getSystemService(Context.TELEPHONY_SERVICE);
        if(telephonyManager != null) {
            callStateListener = new CallStateListener(this);
            telephonyManager.listen(callStateListener, PhoneStateListener.LISTEN_CALL_STATE);
        }
    }

    /**
     * Hides each drawer item, bottom tab or floating button whose station field is null or empty,
     * and nothing is made visible again here. Example: an empty Twitter field and a null video
     * field hide the Twitter drawer item and the video tab. A NullPointerException, such as from a
     * menu item missing in the layout, is caught and skips the checks that follow it.
     */
    private void updateMenuVisibility() {
        try {
            if (radio.getSite() == null || radio.getSite().isEmpty()) {
                navigationView.getMenu().findItem(R.id.nav_item_site).setVisible(false);
            }
            if (radio.getFacebook() == null || radio.getFacebook().isEmpty()) {
                navigationView.getMenu().findItem(R.id.nav_item_face).setVisible(false);
            }
            if (radio.getTwitter() == null || radio.getTwitter().isEmpty()) {
                navigationView.getMenu().findItem(R.id.nav_item_twitter).setVisible(false);
            }
            if (radio.getInstagram() == null || radio.getInstagram().isEmpty()) {
                navigationView.getMenu().findItem(R.id.nav_item_insta).setVisible(false);
            }
            if (radio.getWhatsapp() == null || radio.getWhatsapp().isEmpty()) {
                fabWhats.setVisibility(View.INVISIBLE);
            }
            if (radio.getMessenger() == null || radio.getMessenger().isEmpty()) {
                navigationView.getMenu().findItem(R.id.nav_item_messenger).setVisible(false);
            }
            if (radio.getPhone() == null || radio.getPhone().isEmpty()) {
                navigationView.getMenu().findItem(R.id.nav_item_tel).setVisible(false);
            }
            if (radio.getContactUrl() == null || radio.getContactUrl().isEmpty()) {
                navigationView.getMenu().findItem(R.id.nav_item_mail).setVisible(false);
            }
            if (radio.getMaps() == null || radio.getMaps().isEmpty()) {
                navigationView.getMenu().findItem(R.id.nav_item_maps).setVisible(false);
            }
            if (radio.getVideo() == null || radio.getVideo().isEmpty()) {
                bottomNavigationView.getMenu().findItem(R.id.navigation_video).setVisible(false);
            }
            if (radio.getSongRequest() == null || radio.getSongRequest().isEmpty()) {
                bottomNavigationView.getMenu().findItem(R.id.navigation_pedir_musica).setVisible(false);
            }
            if (radio.getNews() == null || radio.getNews().isEmpty()) {
                bottomNavigationView.getMenu().findItem(R.id.navigation_noticias).setVisible(false);
            }
            if (radio.getChat() == null || radio.getChat().isEmpty()) {
                fabChat.setVisibility(View.INVISIBLE);
            }
        } catch (NullPointerException e) {
            e.printStackTrace();
        }
    }

    /**
     * The flag NotAvaliable defaults to true, so the dialog appears on every launch until the user
     * picks Avaliar or Não Avaliar, which store false. Depois stores true, and closing the dialog
     * without a button writes nothing, so both bring it back next time.
     */
    private void showRatingDialog() {
        SharedPreferences pref = getSharedPreferences("Avaliar", MODE_PRIVATE);
        SharedPreferences.Editor editor = pref.edit();
        boolean firstTime = pref.getBoolean("NotAvaliable", true);
        if(firstTime) {
            AlertDialog.Builder builder = new AlertDialog.Builder(this, R.style.DialogStyle);
            builder.setView(R.layout.layout_avalie);
            builder.setPositiveButton("Depois", new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog,
                                    int which) {
                    editor.putBoolean("NotAvaliable", true);
                    editor.apply();
                }
            });

            builder.setNeutralButton("Avaliar", new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog,
                                    int which) {
                    editor.putBoolean("NotAvaliable", false);
                    editor.apply();
                    // Opens a URI built from a string resource followed by this app's package
                    // name.
                    Intent i = new Intent(Intent.ACTION_VIEW, Uri.parse(getString(R.string.compartilhar_part2)+getPackageName()));
                    startActivity(i);
                }
            });

            builder.setNegativeButton("Não Avaliar", new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog,
                                    int which) {
                    editor.putBoolean("NotAvaliable", false);
                    editor.apply();
                }
            });
            builder.show();
        }
    }

    /**
     * Touches a view, so it must run on the UI thread. Keeping playing in step lets the next
     * togglePlayback pick the matching action: true shows the pause image and makes the next press
     * stop.
     */
    public void updatePlayButton(boolean isplay) {
        this.playing = isplay;
        btnPlayPause.setImageResource(isplay?R.mipmap.pause:R.mipmap.play);
    }

    /**
     * Runs on a Timer thread, first pass at once and then every 35 s. The XML is parsed again on
     * each pass, and showNowPlaying moves the view updates to the UI thread. Each pass stops the
     * song refresh of the pass before; onDestroy cancels both timers.
     */
    protected void startInfoTimer() {
        (infoTimer = new Timer()).schedule(new TimerTask() {
            @Override
            public void run() {
                if (songTimer != null) {
                    songTimer.cancel();
                }
                try {
                    XmlConfigParser parser = new XmlConfigParser(PlayerActivity.this);
                    AppInfo appInfo = parser.parseAppInfo();
                    if (appInfo.getType() != null) {
                        String type = appInfo.getType();
                        // Maps the type text to an index; any other text leaves -1, which matches
                        // no case, so the pass shows nothing and the last texts stay.
                        int typeIndex = -1;
                        switch(type) {
                            case "musica":
                                typeIndex = 2;
                                break;
                            case "Sem conexão":
                                typeIndex = 3;
                                break;
                            case "site":
                                typeIndex = 1;
                                break;
                            case "programacao":
                                typeIndex = 0;
                                break;
                            default:
                                break;
                        }

                        switch(typeIndex) {
                            case 0:
                                // Since String.contains("") is true, an empty announcer always
                                // takes this branch with the bare program line. The next branch is
                                // therefore reached only for a non-empty announcer with an empty
                                // program, and it clears both lines.
                                if(radio.getSite().contains(appInfo.getAnnouncer())) {
                                    showNowPlaying(appInfo.getImage(), getString(R.string.info_part1) + " " + appInfo.getProgram(), appInfo.getAnnouncer() );
                                }else if(appInfo.getAnnouncer().isEmpty() || appInfo.getProgram().isEmpty()) {
                                    showNowPlaying(appInfo.getImage(), null, null);
                                }else {
                                    // Both fields set: each line gets its own string-resource
                                    // prefix, program first, announcer second.
                                    showNowPlaying(appInfo.getImage(), getString(R.string.info_part1) + " " + appInfo.getProgram(), getString(R.string.info_part2) + " " + appInfo.getAnnouncer() );
                                }
                                return;
                            case 1:
                                showNowPlaying(appInfo.getImage(), appInfo.getTitle(), appInfo.getSubtitle());
                                return;
                            case 2:
                                // refresh the current song every 15 seconds
                                (songTimer = new Timer()).schedule(new TimerTask() {
                                    @Override
                                    public void run() {
                                        // Captures the appInfo of the pass that scheduled it, so
                                        // the image stays that of that pass. fetchCurrentSong runs
                                        // on the song timer thread with the stream URL, and the
                                        // second line is cleared.
                                        showNowPlaying(appInfo.getImage(), (new RemoteDataLoader(PlayerActivity.this)).fetchCurrentSong(radio.getStreamUrl()), null);
                                    }
                                }, 0L, 15000L);
                                return;
                            case 3:
                                // No break here, but default is empty, so the pass ends the same
                                // way.
                                showNowPlaying(appInfo.getImage(), appInfo.getMessage(), null);
                            default:
                        }
                    }
                } catch (StringIndexOutOfBoundsException e) {
                    e.printStackTrace();
                }catch (NullPointerException e) {
                    e.printStackTrace();
                }
            }
        }, 0L, 35000L);
    }

    /**
     * Refreshes playing from the service on each call and returns false while unbound, so an
     * unbound activity treats the stream as stopped.
     */
    public boolean isPlaying() {
        this.playing = this.radioService != null && this.radioService.isPlaying();
        return this.playing;
    }

    /**
     * Does nothing while unbound. Otherwise the cached flag decides: true stops playback, false
     * asks the service for a player on the station's stream URL through initPlayer.
     */
    protected void togglePlayback() {
        if(radioService == null) {
            return;
        }
        if(playing) {
            radioService.stopPlayback();
        } else {
            radioService.initPlayer();
        }
    }

    /**
     * Shows the exit message for 3000 ms. It then closes it, finishes the activity, stops
     * playback, drops the service's foreground state and stops the service, so playback does not
     * outlive the exit.
     */
    protected void confirmExit() {
        final AlertDialog alertDialog = new AlertDialog.Builder(this, R.style.DialogStyle).create();
        alertDialog.setMessage(getString(R.string.msg_saida));
        alertDialog.show();
        // Handler bound to the calling thread's looper, the UI thread here since confirmExit comes
        // from the options menu.
        Handler handler = new Handler();
        handler.postDelayed(new Runnable() {
            @Override
            public void run() {
                alertDialog.cancel();
                PlayerActivity.this.finish();
                radioService.stopPlayback();
                radioService.stopForeground(true);
                stopService(serviceIntent);
            }
        }, 3000L);
    }

    /**
     * Callable from any thread, since the updates are posted to the UI thread. A null image sets
     * imgProg to GONE until an image comes again. A null text clears its line.
     */
    protected void showNowPlaying(final Bitmap img,final String text1,final String text2) {
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                if(img != null) {
                    imgProg.setImageBitmap(img);
                    imgProg.setVisibility(View.VISIBLE);
                }else{
                    imgProg.setVisibility(View.GONE);
                }
                textStatus1.setText(text1);
                textStatus2.setText(text2);
            }
        });
    }

    @Override
    public boolean onNavigationItemSelected(MenuItem item) {
        // A new handler per selection, built with the current station, performs the action.
        // Returning true keeps the item shown as selected after the drawer closes.
        NavigationMenuHandler menuHandler = new NavigationMenuHandler(this, radio);
        menuHandler.onMenuItemSelected(item, this);
        drawerLayout.closeDrawer(Gravity.START);
        return true;
    }

    /**
     * Layout onClick handler; the chat destination receives the station through the default
     * argument added in onCreate.
     */
    public void abrirChat(View view) {
        navController.navigate(R.id.navigation_chat);
    }

    /**
     * The media name passed is a string resource, so the package fallback in openLinkWithApp
     * matches only if that resource reads exactly Whatsapp.
     */
    public void abrirWhats(View view) {
        openLinkWithApp(radio.getWhatsapp(), radio.getWhatsappAppUrl(), getString(R.string.whats));
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // The station is parsed and the service bound before super.onCreate; onServiceConnected
        // arrives later on the main thread and calls initPlayer.
        XmlConfigParser parser = new XmlConfigParser(this);
        radio = parser.parseSiteConfig();
        extras = new Bundle();
        extras.putSerializable("Radio", radio);
        serviceIntent = new Intent(this, RadioService.class);
        // onBind and onStartCommand both read the station from this same extra.
        serviceIntent.putExtra("Radio", radio);
        bindService(serviceIntent, serviceConnection, BIND_AUTO_CREATE);
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_main);

        fabWhats = findViewById(R.id.fabWhats);
        btnPlayPause = findViewById(R.id.btnPlayPause);
        fabChat = findViewById(R.id.fabChat);
        imgProg = findViewById(R.id.imgProg);
        textStatus1 = findViewById(R.id.textostatus1);
        textStatus2 = findViewById(R.id.textostatus2);
        
        Toolbar toolbar = findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        drawerLayout = findViewById(R.id.drawerLayout);
        ActionBarDrawerToggle drawerToggle = new ActionBarDrawerToggle(this, drawerLayout, toolbar, R.string.open_drawer, R.string.close_drawer);
        drawerLayout.addDrawerListener(drawerToggle);
        drawerToggle.syncState();
        navigationView = findViewById(R.id.navView);
        navigationView.setNavigationItemSelectedListener(this);
        bottomNavigationView = findViewById(R.id.nav_view);
        // These four destinations are top-level, so the action bar shows no Up arrow on them; chat
        // is left out.
        appBarConfiguration = new AppBarConfiguration.Builder(R.id.navigation_radio, R.id.navigation_video, R.id.navigation_pedir_musica, R.id.navigation_noticias).build();
        navController = Navigation.findNavController(this, R.id.nav_host_fragment);
        // extras become the start destination's arguments, so the first fragment gets the station
        // on launch.
        navController.setGraph(R.xml.mobile_navigation, extras);
        // Default value for the Radio argument, added to each of the five destinations. A navigate
        // call without a bundle, as from the bottom tabs or abrirChat, still delivers the station.
        NavArgument.Builder args = new NavArgument.Builder();
        args.setDefaultValue(radio);
        NavArgument radioArgument = args.build();
        navController.getGraph().findNode(R.id.navigation_radio).addArgument("Radio", radioArgument);
        navController.getGraph().findNode(R.id.navigation_video).addArgument("Radio", radioArgument);
        navController.getGraph().findNode(R.id.navigation_pedir_musica).addArgument("Radio", radioArgument);
        navController.getGraph().findNode(R.id.navigation_noticias).addArgument("Radio", radioArgument);
        navController.getGraph().findNode(R.id.navigation_chat).addArgument("Radio", radioArgument);
        NavigationUI.setupActionBarWithNavController(this, navController, appBarConfiguration);
        NavigationUI.setupWithNavController(bottomNavigationView, navController);

        // Hides the Up arrow and the title that NavigationUI would show; the drawer toggle
        // supplies the navigation icon.
        getSupportActionBar().setDisplayHomeAsUpEnabled(false);
        getSupportActionBar().setDisplayShowTitleEnabled(false);

        // Runs after all views are found, since updateMenuVisibility and showNowPlaying use them;
        // the first info pass starts at once on its own thread.
        listenPhoneState();
        acquireLocks();
        startInfoTimer();
        showRatingDialog();
        updateMenuVisibility();
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        MenuInflater menuInflater = this.getMenuInflater();
        menuInflater.inflate(R.menu.menu_sair, menu);
        return true;
    }

    @Override
    protected void onDestroy() {
        // Reverses onCreate and onResume: unbinding, unregistering the single receiver, releasing
        // both locks, cancelling the timers and stopping call-state listening. The service itself
        // is stopped only by confirmExit.
        unbindService(serviceConnection);
        unregisterReceiver(this.receiver);
        wakeLock.release();
        wifiLock.release();
        infoTimer.cancel();
        if (songTimer != null) {
            songTimer.cancel();
        }
        if (telephonyManager != null) {
            telephonyManager.listen(callStateListener, PhoneStateListener.LISTEN_NONE);
        }
        super.onDestroy();
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // Only the exit item is handled here; any other id goes to the default handling.
        if (item.getItemId() == R.id.menu_btn_sair) {
            this.confirmExit();
            return true;
        } else {
            return super.onOptionsItemSelected(item);
        }
    }

    @Override
    protected void onResume() {
        // One receiver instance, registered at the first resume only, so a broadcast reaches it
        // once and a single unregisterReceiver call removes all its filters.
        if(this.receiver == null) {
            this.receiver = new PlaybackReceiver(this);

            registerReceiver(receiver, new IntentFilter("Conectando..."));
            registerReceiver(receiver, new IntentFilter("Carregando..."));
            registerReceiver(receiver, new IntentFilter("Tocando"));
            registerReceiver(receiver, new IntentFilter("play"));
            registerReceiver(receiver, new IntentFilter("Parado"));
            registerReceiver(receiver, new IntentFilter("Pausado"));
            registerReceiver(receiver, new IntentFilter("conectado"));
            registerReceiver(receiver, new IntentFilter("Sem conexão"));
            registerReceiver(receiver, new IntentFilter("Stream indisponível"));
        }
        super.onResume();
    }

    @Override
    protected void onStart() {
        // Started, not only bound, so the service keeps running after unbinding. Each start
        // re-sends the station, and onStartCommand fetches the player again.
        this.startService(this.serviceIntent);
        super.onStart();
    }

    /**
     * Layout onClick handler for the play button.
     */
    public void player(View view) {
        this.togglePlayback();
    }
}
