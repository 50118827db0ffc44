package player;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.SystemClock;

import b2.i_2;
import b2.s_2;

import com.uc.radiotriunfofm.R;

import i1.f0_2;
import i1.g0_2;
import i1.h_2;
import i1.j_2;
import i1.w_2;
import i1.y_2;

import r2.l_2;


public class PlayerManager {

    //create variables
    private f0_2 player;
    private Context context;
    private i_2 mediaSource;


    //in the constructor, create the player with a track selector

    public PlayerManager(Context context) {

        this.context = context;

        player = j_2.a(context,
                new p2.b_2());

        addPlayerListener();

    }


    private void addPlayerListener() {
        //add a listener to the player that broadcasts the player's state changes
        player.q(new y_2.b_2() {
            @Override
            public void f(boolean playWhenReady, int playbackState) {// The player's state has changed

                if (playbackState == 1 || playbackState == 4) {
                    if (playWhenReady == true) {

                        // wait before preparing the stream again
                        SystemClock.sleep(5000);
                        player.d0(mediaSource);
                    }

                }


                switch (playbackState) {

                    case 2:
                        context.sendBroadcast(new Intent("Carregando..."));
                        break;
                    case 3:
                        if (playWhenReady == true) {

                            context.sendBroadcast(new Intent("Tocando"));

                        } else {

                            context.sendBroadcast(new Intent("Pausado"));

                        }
                        break;


                    case 4:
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
            public void r(h_2 error) {

                final NetworkChecker networkChecker = new NetworkChecker(context);

                if (networkChecker.isConnected() == false) {

                    networkChecker.notifyNoConnection();

                }


            }

            @Override
            public void c(w_2 timeline) {

            }

            @Override
            public void k(s_2 trackGroups, p2.f_2 trackSelections) {

            }

            @Override
            public void d(int reason) {

            }

            @Override
            public void g(boolean isLoading) {

            }

            @Override
            public void q(g0_2 timeline, Object manifest, int reason) {

            }

            @Override
            public void y() {

            }

            @Override
            public void j(int repeatMode) {

            }

            @Override
            public void t(boolean shuffleModeEnabled) {

            }
        });
    }

    //a method to prepare the player for a stream with a given URI
    private void prepareStream(String urlStream) {

        try {
            //create a Uri from the String
            Uri uri = Uri.parse(urlStream);

            String applicationName = context.getString(R.string.app_name).toLowerCase()
                    .replaceAll("rip", "rep");


            //create a DataSource.Factory
            l_2 dataSourceFactory =
                    new l_2(
                            context,
                            s2.y_2.z(
                                    context,
                                    //Set the User Agent
                                    "AppRadio"));

            //create a media source from the dataSourceFactory and the Uri
            mediaSource =
                    new i_2.b_2(dataSourceFactory)
                            .a(uri);
            //prepare the player to play media from the media source
            player.d0(mediaSource);
            //start playing as soon as it is ready
            player.e(true);
        } catch (NullPointerException e) {

            e.printStackTrace();
            context.sendBroadcast(new Intent("Stream indisponível"));

        }

    }


    public f0_2 getPlayer(String streamUrl) {

        if (!player.s()) {
            prepareStream(streamUrl);

        }

        return player;

    }


    public void release() {

        //Release the player
        player.a();
        player = null;


    }


    public void stopPlayback() {

        //stop the player
        player.e(false);
        player.i0();

    }


}
