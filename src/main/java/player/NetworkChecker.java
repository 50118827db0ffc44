/*
 * Asks ConnectivityManager for the active network on every call and keeps no state beyond the
 * context. It sends a broadcast whose action is the text "Sem conexão" when it is told the
 * connection is gone.
 */
package player;

import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

/**
 * Tells whether the device's active network is connected, and announces a lost connection with
 * the "Sem conexão" broadcast that PlaybackReceiver handles.
 */
public class NetworkChecker {

    private Context context;

    public NetworkChecker(Context context) {
        this.context = context;
    }

    public boolean isConnected() {
        ConnectivityManager connectivityManager = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo networkInfo = connectivityManager.getActiveNetworkInfo();
        // With no active network, getActiveNetworkInfo returns null, and that counts as not
        // connected rather than raising an error.
        return networkInfo != null && networkInfo.isConnected();
    }

    public boolean isOnline() {
        // Gives the same answer as isConnected.
        return isConnected();
    }

    public void notifyNoConnection() {
        context.sendBroadcast(new Intent("Sem conexão"));
    }
}
