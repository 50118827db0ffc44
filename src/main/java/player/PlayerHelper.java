/*
 * Builds an ExoPlayer for an HLS stream URL, starts it at once and keeps it, so toggleMute and
 * releasePlayer act on that same instance; createPlayer must run before either of them.
 */
package player;

import android.content.Context;
import android.net.Uri;

import com.uc.radiotriunfofm.R;

import com.google.android.exoplayer2.SimpleExoPlayer;

import com.google.android.exoplayer2.source.hls.HlsMediaSource;
import com.google.android.exoplayer2.trackselection.DefaultTrackSelector;
import com.google.android.exoplayer2.upstream.DefaultDataSourceFactory;

import com.google.android.exoplayer2.util.Util;

public class PlayerHelper {

    private SimpleExoPlayer player;

    public PlayerHelper() {
    }

    public void toggleMute() {

        // Any nonzero volume counts as unmuted, so muting from 0.5 goes to 0, and unmuting always
        // goes to 3 rather than back to the earlier level.
        if (player.getVolume() == 0) {

            player.setVolume(3);

        } else {

            player.setVolume(0);

        }

    }


    public SimpleExoPlayer createPlayer(Context context, String urlStream) {

        Uri uri = Uri.parse(urlStream);

        // Each call builds a new player and overwrites the stored reference.
        player = new SimpleExoPlayer.Builder(context).setTrackSelector(new DefaultTrackSelector()).build();
        DefaultDataSourceFactory dataSourceFactory = new DefaultDataSourceFactory(context, Util.getUserAgent(context, context.getString(R.string.app_name)));
        HlsMediaSource mediaSource = new HlsMediaSource.Factory(dataSourceFactory).createMediaSource(uri);
        player.prepare(mediaSource);
        player.setPlayWhenReady(true);

        return player;

    }


    public void releasePlayer() {

        player.release();
        // After this, toggleMute and releasePlayer need a new createPlayer call first.
        player = null;

    }


}
