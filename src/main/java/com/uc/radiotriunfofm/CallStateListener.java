/*
 * Stops radio playback while the phone rings or is off the hook, and restarts it when the line
 * goes idle, but only if it was playing when the call began. The pausedByCall flag carries that
 * across callbacks; ringing and off-hook only ever set it, so a ring followed by answering keeps
 * it true even though playback was already stopped at the second check.
 */
package com.uc.radiotriunfofm;

import android.telephony.PhoneStateListener;
import android.telephony.TelephonyManager;

class CallStateListener extends PhoneStateListener {

    private PlayerActivity playerActivity;
    private boolean pausedByCall = false;

    public CallStateListener(PlayerActivity playerActivity) {

        this.playerActivity = playerActivity;

    }

    @Override
    public void onCallStateChanged(int state, String incomingNumber) {
        if (state == TelephonyManager.CALL_STATE_RINGING) {
            if (playerActivity.isPlaying()) {
                pausedByCall = true;
            }
            playerActivity.radioService.stopPlayback();
        }

        if (state == TelephonyManager.CALL_STATE_IDLE) {

            if(pausedByCall){
                playerActivity.radioService.initPlayer();
                pausedByCall = false;
            }

        }

        if (state == TelephonyManager.CALL_STATE_OFFHOOK) {
            if (playerActivity.isPlaying()) {
                pausedByCall = true;
            }
            playerActivity.radioService.stopPlayback();
        }
        super.onCallStateChanged(state, incomingNumber);
    }
}
