/*
 * Wraps one ExoPlayer, created with the manager, that plays a progressive audio stream. It reports
 * the player's state changes as broadcast intents whose action strings PlaybackReceiver acts on.
 * getPlayer prepares the stream only when the player is not already set to play. When playback
 * goes idle or ends while it should be playing, a retry re-prepares the saved media source five
 * seconds later. stopPlayback cancels any pending retry before stopping, and release ends the
 * manager's use.
 */
package player;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Handler;

import com.google.android.exoplayer2.source.ProgressiveMediaSource;
import com.google.android.exoplayer2.source.TrackGroupArray;

import com.google.android.exoplayer2.SimpleExoPlayer;
import com.google.android.exoplayer2.Timeline;
import com.google.android.exoplayer2.ExoPlaybackException;
import com.google.android.exoplayer2.PlaybackParameters;
import com.google.android.exoplayer2.Player;

import com.google.android.exoplayer2.trackselection.DefaultTrackSelector;
import com.google.android.exoplayer2.trackselection.TrackSelectionArray;
import com.google.android.exoplayer2.upstream.DefaultDataSourceFactory;
import com.google.android.exoplayer2.util.Util;


public class PlayerManager {

    //create variables
    private SimpleExoPlayer player;
    /**
     * Used both to build the player and data source and to send the status broadcasts.
     */
    private Context context;
    /**
     * Kept after prepareStream so that a delayed retry re-prepares the same stream.
     */
    private ProgressiveMediaSource mediaSource;
    // runs the delayed prepare on the player's thread
    private Handler retryHandler = new Handler();


    //in the constructor, create the player with a track selector

    public PlayerManager(Context context) {

        this.context = context;

        player = new SimpleExoPlayer.Builder(context).setTrackSelector(
                new DefaultTrackSelector()).build();

        // Registered once, so every later prepare, retry and stop reports through this one
        // listener.
        addPlayerListener();

    }


    private void addPlayerListener() {
        //add a listener to the player that broadcasts the player's state changes
        player.addListener(new Player.EventListener() {
            @Override
            public void onPlayerStateChanged(boolean playWhenReady, int playbackState) {// The player's state has changed

                // For example, if the stream drops and the player reaches STATE_ENDED while
                // playWhenReady is true, the source is prepared again 5000 ms later, and this
                // repeats after every attempt that ends the same way.
                if (playbackState == Player.STATE_IDLE || playbackState == Player.STATE_ENDED) {
                    if (playWhenReady == true) {

                        // wait before preparing the stream again, without holding up this thread
                        retryHandler.postDelayed(new Runnable() {
                            @Override
                            public void run() {
                                player.prepare(mediaSource);
                            }
                        }, 5000);
                    }

                }


                // STATE_IDLE and unknown states send no broadcast.
                switch (playbackState) {

                    case Player.STATE_BUFFERING:
                        context.sendBroadcast(new Intent("Carregando..."));
                        break;
                    case Player.STATE_READY:
                        if (playWhenReady == true) {

                            context.sendBroadcast(new Intent("Tocando"));

                        } else {

                            context.sendBroadcast(new Intent("Pausado"));

                        }
                        break;


                    // An ended stream that should still be playing reports "Tocando", since a
                    // retry is already scheduled above.
                    case Player.STATE_ENDED:
                        if (playWhenReady == true) {
                            context.sendBroadcast(new Intent("Tocando"));
                        } else {

                            context.sendBroadcast(new Intent("Pausado"));

                        }

                        break;

                    default:
                        break;
                }
            }


            @Override
            public void onPlayerError(ExoPlaybackException error) {

                // Only a lost connection is reported here. ExoPlayer goes to STATE_IDLE after an
                // error, so the retry path above handles reconnecting when playWhenReady is still
                // true.
                final NetworkChecker networkChecker = new NetworkChecker(context);

                if (networkChecker.isConnected() == false) {

                    networkChecker.notifyNoConnection();

                }


            }

            @Override
            public void onPlaybackParametersChanged(PlaybackParameters timeline) {

            }

            @Override
            public void onTracksChanged(TrackGroupArray trackGroups, TrackSelectionArray trackSelections) {

            }

            @Override
            public void onPositionDiscontinuity(int reason) {

            }

            @Override
            public void onLoadingChanged(boolean isLoading) {

            }

            @Override
            public void onTimelineChanged(Timeline timeline, Object manifest, int reason) {

            }

            @Override
            public void onSeekProcessed() {

            }

            @Override
            public void onRepeatModeChanged(int repeatMode) {

            }

            @Override
            public void onShuffleModeEnabledChanged(boolean shuffleModeEnabled) {

            }
        });
    }

    //a method to prepare the player for a stream with a given URI
    private void prepareStream(String urlStream) {

        // A NullPointerException raised while building or preparing the source, such as from a
        // null URL passed to Uri.parse, becomes a "Stream indisponível" broadcast instead of a
        // crash.
        try {
            //create a Uri from the String
            Uri uri = Uri.parse(urlStream);

            //create a DataSource.Factory
            DefaultDataSourceFactory dataSourceFactory =
                    new DefaultDataSourceFactory(
                            context,
                            Util.getUserAgent(
                                    context,
                                    //Set the User Agent
                                    "AppRadio"));

            //create a media source from the dataSourceFactory and the Uri
            mediaSource =
                    new ProgressiveMediaSource.Factory(dataSourceFactory)
                            .createMediaSource(uri);
            //prepare the player to play media from the media source
            player.prepare(mediaSource);
            //start playing as soon as it is ready
            player.setPlayWhenReady(true);
        } catch (NullPointerException e) {

            e.printStackTrace();
            context.sendBroadcast(new Intent("Stream indisponível"));

        }

    }


    public SimpleExoPlayer getPlayer(String streamUrl) {

        // While the player is set to play, the URL is ignored and the running player is returned
        // unchanged. After stopPlayback clears playWhenReady, the next call prepares the given URL
        // again.
        if (!player.getPlayWhenReady()) {
            prepareStream(streamUrl);

        }

        return player;

    }


    public void release() {

        //Release the player
        player.release();
        // The manager cannot be used after this; a new PlayerManager is needed to play again.
        player = null;


    }


    public void stopPlayback() {

        //stop the player, and drop a pending prepare
        retryHandler.removeCallbacksAndMessages(null);
        // playWhenReady is cleared before stop(), so the idle state that follows reaches the
        // listener with playWhenReady false and schedules no new retry.
        player.setPlayWhenReady(false);
        player.stop();

    }


}
