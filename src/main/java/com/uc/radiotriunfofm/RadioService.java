/*
 * Holds the stream player for the station and the ongoing notification. PlayerActivity binds it
 * and starts it with the station under Radio; onBind and onStartCommand both store that station.
 * onStartCommand and initPlayer each fetch the player for its stream URL from PlayerManager.
 * onCreate broadcasts Conectando... and starts a 10 s timer that downloads config and XML media
 * while online. onDestroy cancels the timer, stops and releases the player and removes the
 * notification.
 */
package com.uc.radiotriunfofm;

import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.app.Service;
import android.content.Intent;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.os.Binder;
import android.os.Build;
import android.os.IBinder;

import androidx.core.app.NotificationCompat;
import androidx.core.app.NotificationManagerCompat;

import com.google.android.exoplayer2.Player;
import com.google.android.exoplayer2.SimpleExoPlayer;

import java.util.Timer;
import java.util.TimerTask;

import player.NetworkChecker;
import player.PlayerManager;
import player.RadioStation;

public class RadioService extends Service {
    private NotificationManagerCompat notificationManager;
    private String channelId = "RadioPlayer";
    /**
     * Shared by notify and the cancel in onDestroy, so both address the same notification.
     */
    private int notificationId = 12221;
    public final IBinder binder = new LocalBinder();
    private SimpleExoPlayer player;
    private PlayerManager radioPlayer;
    private RadioStation radio;
    private Timer metadataTimer;

    /**
     * Uses the logo drawable as large icon and big picture, which requires it to be a
     * BitmapDrawable. Tapping opens PlayerActivity, and FLAG_IMMUTABLE is added from API 23, where
     * it exists. From API 26 a channel must exist before notify, so it is created first.
     */
    private void showNotification() {
        Drawable dw = getResources().getDrawable(R.mipmap.logo);
        BitmapDrawable bitmapDrawable = (BitmapDrawable)dw;
        Intent intent = new Intent(this, PlayerActivity.class);
        PendingIntent pendingIntent = Build.VERSION.SDK_INT >= Build.VERSION_CODES.M ? PendingIntent.getActivity(getApplicationContext(), 0, intent, PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE) : PendingIntent.getActivity(getApplicationContext(), 0, intent, PendingIntent.FLAG_UPDATE_CURRENT);
        NotificationCompat.Builder builder = new NotificationCompat.Builder(this, this.channelId);
        builder.setVisibility(NotificationCompat.VISIBILITY_PUBLIC);
        builder.setSmallIcon(R.drawable.ic_launcher);
        builder.setContentTitle(this.getString(R.string.app_name));
        builder.setContentText(this.radio.getDescription());
        builder.setLargeIcon(bitmapDrawable.getBitmap());
        NotificationCompat.BigPictureStyle style = new NotificationCompat.BigPictureStyle();
        style.bigPicture(bitmapDrawable.getBitmap());
        builder.setStyle(style);
        builder.setContentIntent(pendingIntent);
        builder.setOngoing(true);
        Notification notification = builder.build();
        this.notificationManager = NotificationManagerCompat.from(this);
        if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            NotificationChannel channel = new NotificationChannel(this.channelId, this.getString(R.string.app_name), NotificationManager.IMPORTANCE_DEFAULT);
            this.notificationManager.createNotificationChannel(channel);
        }
        this.notificationManager.notify(this.notificationId, notification);
    }

    /**
     * Starts with the service, not with playback, and skips passes while offline. onDestroy
     * cancels it.
     */
    private void startMetadataTimer() {
        (this.metadataTimer = new Timer()).schedule(new TimerTask() {
            @Override
            public void run() {
                if((new NetworkChecker(RadioService.this)).isConnected()) {
                    RemoteDataLoader dataLoader = new RemoteDataLoader(RadioService.this);
                    dataLoader.downloadConfig();
                    dataLoader.downloadXmlMedia();
                }

            }
        }, 0L, 10000L);
    }

    /**
     * Buffering or idle counts as not playing: the player must be READY and set to play when
     * ready.
     */
    public boolean isPlaying() {
        return this.player.getPlaybackState() == Player.STATE_READY && this.player.getPlayWhenReady();
    }

    /**
     * Needs radio set by onBind or onStartCommand first; it replaces the player reference with the
     * one PlayerManager returns for the stream URL.
     */
    public void initPlayer() {
        this.player = this.radioPlayer.getPlayer(this.radio.getStreamUrl());
    }

    public void stopPlayback() {
        this.radioPlayer.stopPlayback();
    }

    @Override
    public IBinder onBind(Intent intent) {
        // Storing the station here too gives initPlayer, called from onServiceConnected, a station
        // to use.
        this.radio = (RadioStation)intent.getSerializableExtra("Radio");
        return this.binder;
    }

    @Override
    public void onCreate() {
        this.sendBroadcast(new Intent("Conectando..."));
        this.radioPlayer = new PlayerManager(this);
        this.startMetadataTimer();
        super.onCreate();
    }

    @Override
    public void onDestroy() {
        this.metadataTimer.cancel();
        this.stopPlayback();
        this.radioPlayer.release();
        if(this.notificationManager != null) {
            this.notificationManager.cancel(this.notificationId);
        }

        super.onDestroy();
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        this.radio = (RadioStation)intent.getSerializableExtra("Radio");
        this.player = this.radioPlayer.getPlayer(this.radio.getStreamUrl());
        // notificationManager stays null until showNotification runs, so the notification is
        // posted once per service instance.
        if(this.notificationManager == null) {
            this.showNotification();
        }

        // The service is not restarted after its process is killed, so the intent here always
        // comes from a startService call.
        return START_NOT_STICKY;
    }

    /**
     * Same-process binder; getService hands the bound activity a direct reference to this service.
     */
    public class LocalBinder extends Binder {
        RadioService getService() {
            return RadioService.this;
        }
    }
}
