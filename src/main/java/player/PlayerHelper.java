package player;

import android.content.Context;
import android.net.Uri;

import com.uc.radiotriunfofm.R;

import i1.f0_2;
import i1.j_2;

import r2.l_2;

import s2.y_2;

public class PlayerHelper {

    private f0_2 player;

    public PlayerHelper() {
    }

    public void resetVolume() {

        if (player.c0() == 0) {

            player.h0(3);

        } else {

            player.h0(0);

        }

    }


    public f0_2 createPlayer(Context context, String urlStream) {

        Uri uri = Uri.parse(urlStream);

        player = j_2.a(context, new p2.b_2());
        l_2 dataSourceFactory = new l_2(context, y_2.z(context, context.getString(R.string.app_name)));
        e2.j_2 mediaSource = new e2.j_2.b_2(dataSourceFactory).a(uri);
        player.d0(mediaSource);
        player.e(true);

        return player;

    }


    public void releasePlayer() {

        player.a();
        player = null;

    }


}
