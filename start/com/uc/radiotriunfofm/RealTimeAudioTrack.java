/*
 * A Robolectric shadow whose AudioTrack playback head advances with SystemClock, Robolectric's
 * clock, at the track's sample rate while the track plays. Host.step keeps that clock in line with
 * real time.
 */
package com.uc.radiotriunfofm;

import android.media.AudioTrack;
import android.os.SystemClock;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.annotation.RealObject;
import org.robolectric.shadows.ShadowAudioTrack;

/**
 * Stand-in for the device's audio output, part of the host: Robolectric's AudioTrack counts every
 * frame as played the moment it is written, so a player drains its buffer at once. This one
 * plays the written frames at the track's sample rate on the app's clock, as a speaker does.
 * Robolectric takes it from robolectric.properties.
 */
@Implements(AudioTrack.class)
public class RealTimeAudioTrack extends ShadowAudioTrack {

    @RealObject
    private AudioTrack track;
    private long played;
    private long since = -1;

    @Implementation
    @Override
    protected int getPlaybackHeadPosition() {
        long now = SystemClock.uptimeMillis();
        // The first call only records the time. Later calls add elapsed ms × rate / 1000 (for
        // example, 100 ms at 8000 Hz adds 800 frames), and add nothing while the track is not
        // playing.
        if (since >= 0 && track.getPlayState() == AudioTrack.PLAYSTATE_PLAYING) {
            played += (now - since) * track.getSampleRate() / 1000;
        }
        since = now;
        // Capped at the base shadow's count of frames written, so the head never passes the data
        // the player has given.
        played = Math.min(played, super.getPlaybackHeadPosition());
        return (int) played;
    }
}
