package com.uc.radiotriunfofm;

import android.app.Dialog;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.ActivityInfo;
import android.content.res.Configuration;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;

import androidx.annotation.Nullable;
import androidx.core.content.ContextCompat;
import androidx.fragment.app.Fragment;

import com.google.android.exoplayer2.ui.AspectRatioFrameLayout;
import com.google.android.exoplayer2.ui.PlayerView;

import com.google.android.exoplayer2.ExoPlayer;
import player.PlayerHelper;
import player.RadioStation;

/**
 * Plays the station video stream in one PlayerView that moves between the layout's media frame and a
 * fullscreen dialog; fullScreenEnabled records which of the two should hold it.
 */
public class VideoFragment extends Fragment {
    private View rootView;
    private Bundle extras;
    private RadioStation radio;
    private PlaybackReceiver muteReceiver;
    private ImageView muteButton;
    private boolean fullScreenEnabled = false;
    private PlayerView playerView;
    private FrameLayout fullscreenButton;
    private ImageView fullscreenIcon;
    private Dialog fullscreenDialog;
    public static ExoPlayer player;
    private PlayerHelper playerHelper;

    /**
     * A view can have only one parent, so the player must leave the dialog's content before
     * addView, or addView throws IllegalStateException.
     */
    private void exitFullScreen() {
        ((ViewGroup)playerView.getParent()).removeView(playerView);
        final FrameLayout frameLayout = rootView.findViewById(R.id.main_media_frame);
        frameLayout.addView(playerView);
        fullScreenEnabled = false;
        // Null until full screen is first entered, e.g. at a portrait change before that.
        if(fullscreenDialog != null) fullscreenDialog.dismiss();
        fullscreenIcon.setImageDrawable(ContextCompat.getDrawable(getContext(), R.drawable.ic_fullscreen_expand));
        playerView.setResizeMode(AspectRatioFrameLayout.RESIZE_MODE_FIT);
        //Show Window Status bar
        this.getActivity().getWindow().getDecorView().setSystemUiVisibility(View.SYSTEM_UI_FLAG_VISIBLE);
    }

    /**
     * A new dialog is built on every entry, so fullscreenDialog always refers to the latest one,
     * which is the one exitFullScreen dismisses; the one before it is dismissed here.
     */
    private void enterFullScreen(){
        if(fullscreenDialog != null) fullscreenDialog.dismiss();
        fullscreenDialog = new Dialog(getContext(), android.R.style.Theme_Black_NoTitleBar_Fullscreen) {
            @Override
            public void onBackPressed() {
                // Back closes the dialog without rotating, so portrait is requested here to bring
                // the layout back in line with the closed dialog.
                if(fullScreenEnabled) VideoFragment.this.getActivity().setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
                super.onBackPressed();
            }
        };
        ((ViewGroup)playerView.getParent()).removeView(playerView);
        fullscreenDialog.addContentView(playerView, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
        fullscreenIcon.setImageDrawable(ContextCompat.getDrawable(getContext(), R.drawable.ic_fullscreen_skrink));
        fullScreenEnabled = true;
        // FILL stretches the video over the whole screen; exitFullScreen puts FIT back.
        playerView.setResizeMode(AspectRatioFrameLayout.RESIZE_MODE_FILL);
        fullscreenDialog.show();
        this.getActivity().getWindow().getDecorView().setSystemUiVisibility(View.SYSTEM_UI_FLAG_IMMERSIVE
                | View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN
                | View.SYSTEM_UI_FLAG_LAYOUT_HIDE_NAVIGATION
                | View.SYSTEM_UI_FLAG_LAYOUT_STABLE
                | View.SYSTEM_UI_FLAG_FULLSCREEN
                | View.SYSTEM_UI_FLAG_HIDE_NAVIGATION);
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        // Reads the same "fullScreen" key that onSaveInstanceState writes.
        if(savedInstanceState != null){
            fullScreenEnabled = savedInstanceState.getBoolean("fullScreen");
        }

        playerView = view.findViewById(R.id.exoplayer);

        playerHelper = new PlayerHelper();
        // radio is set in onCreateView, which runs before this. With an empty video URL no player
        // is created and the view is left without one.
        if(!radio.getVideo().isEmpty()){
            player = playerHelper.createPlayer(getContext(), radio.getVideo());
            playerView.setPlayer(player);
            playerView.setKeepScreenOn(true);
        }


        fullscreenButton = view.findViewById(R.id.exo_fullscreen_button);
        fullscreenIcon = view.findViewById(R.id.exo_fullscreen_icon);

        // Only the orientation is changed here; onConfigurationChanged switches the fullscreen mode
        fullscreenButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if(!fullScreenEnabled){
                    fullScreenEnabled = true;
                    getActivity().setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);
                } else {
                    fullScreenEnabled = false;
                    getActivity().setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
                }

            }
        });
        muteButton = view.findViewById(R.id.exo_mute);
        muteButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                toggleMute();
            }
        });

        getActivity().sendBroadcast(new Intent("Parado"));
        super.onViewCreated(view, savedInstanceState);

    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // The arguments must hold a RadioStation under "Radio"; without it radio is null and
        // onViewCreated fails on getVideo.
        extras = getArguments();
        radio = (RadioStation) extras.getSerializable("Radio");
        rootView = inflater.inflate(R.layout.video_fragment, container, false);
        return rootView;
    }

    @Override
    public void onDestroy() {
        releasePlayer();
        super.onDestroy();
    }

    @Override
    public void onPause() {
        getActivity().sendBroadcast(new Intent("play"));
        getActivity().unregisterReceiver(muteReceiver);
        super.onPause();
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        // Orientations other than landscape and portrait leave the player where it is.
        if (newConfig.orientation == Configuration.ORIENTATION_LANDSCAPE) {
            enterFullScreen();
        }
        if(newConfig.orientation == Configuration.ORIENTATION_PORTRAIT){
            exitFullScreen();

        }
        super.onConfigurationChanged(newConfig);
    }

    @Override
    public void onStart() {
        super.onStart();
    }

    protected void toggleMute() {
        playerHelper.toggleMute();
    }

    /**
     * Nulls playerView and playerHelper, so toggleMute and the fullscreen methods must not run
     * after this.
     */
    public void releasePlayer() {
        playerView.setPlayer(null);
        playerView = null;
        playerHelper.releasePlayer();
        playerHelper = null;
    }

    @Override
    public void onResume() {


        // The receiver is created once and reused, so onPause unregisters the same instance that was
        // registered.
        if(muteReceiver == null) muteReceiver = new PlaybackReceiver(this);
        getActivity().registerReceiver(muteReceiver, new IntentFilter("MUTE"));
        super.onResume();
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        outState.putBoolean("fullScreen", fullScreenEnabled);
        super.onSaveInstanceState(outState);
    }

    @Override
    public void onStop() {
        super.onStop();
    }


}
