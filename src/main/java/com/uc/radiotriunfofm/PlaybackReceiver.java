/*
 * Turns broadcast intents, told apart only by their action strings, into updates on the player
 * screen or the video fragment. Loading, playing, paused and stopped states switch the play
 * button, and some states also stop playback or show a status message.
 */
package com.uc.radiotriunfofm;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

class PlaybackReceiver extends BroadcastReceiver {

    private PlayerActivity playerActivity;
    private VideoFragment videoFragment;

    /**
     * This constructor leaves videoFragment null, so only the branches that call playerActivity
     * have a target here.
     */
    PlaybackReceiver(PlayerActivity playerActivity) {

        this.playerActivity = playerActivity;

    }

    /**
     * Here playerActivity stays null, and "MUTE" is the one action this form serves.
     */
    PlaybackReceiver(VideoFragment videoFragment) {

        this.videoFragment = videoFragment;

    }

    @Override
    public void onReceive(Context context, Intent intent) {

        // The checks are separate ifs rather than else-if, but each tests a different action, so
        // at most one branch runs per intent.
        if (intent.getAction().equals("Conectando...")) {

            playerActivity.updatePlayButton(true);

        }

        if (intent.getAction().equals("Carregando...")) {

            playerActivity.updatePlayButton(true);

        }

        if (intent.getAction().equals("Tocando")) {
            playerActivity.updatePlayButton(true);
        }

        // "play" flips the playback state, then always shows the button as playing.
        if (intent.getAction().equals("play")) {
            playerActivity.togglePlayback();
            playerActivity.updatePlayButton(true);
        }

        // A stopped state also tells the service to stop playback, not just resets the button.
        if (intent.getAction().equals("Parado")) {
            playerActivity.updatePlayButton(false);
            playerActivity.radioService.stopPlayback();

        }

        if (intent.getAction().equals("Pausado")) {

            playerActivity.updatePlayButton(false);

        }

        if (intent.getAction().equals("MUTE")) {

            videoFragment.toggleMute();

        }

        if(intent.getAction().equals("Stream indisponível")){
            playerActivity.updatePlayButton(false);
            playerActivity.showNowPlaying(null,"Stream indisponível",null);
        }


        if (intent.getAction().equals("conectado")) {
            playerActivity.updatePlayButton(true);

        }

        // Unlike the other failure actions, this one leaves the play button as it is.
        if (intent.getAction().equals("Sem conexão")) {

            playerActivity.radioService.stopPlayback();
            playerActivity.showNowPlaying(null, "Sem conexão", null);

        }


    }
}
