/*
 * Asks the connectivity service on each call whether the active network is connected; having no
 * active network counts as not connected.
 */
package com.jallevo.educatednumbers;

import android.content.*;
import android.net.*;

public class ConnectionChecker {
    private final Context context;

    public ConnectionChecker(Context context) {
        this.context = context;
    }

    public boolean isConnected() {
        NetworkInfo network = ((ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE)).getActiveNetworkInfo();
        return network != null && network.isConnected();
    }
}
