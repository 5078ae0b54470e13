// Stand-in for com.google.android.gms.common.GooglePlayServicesClient (the old Play services client
// callbacks). No served artifact holds it, and there are no Play services on this JVM host.
package com.google.android.gms.common;

import android.os.Bundle;

public interface GooglePlayServicesClient {

    interface ConnectionCallbacks {
        void onConnected(Bundle connectionHint);

        void onDisconnected();
    }

    interface OnConnectionFailedListener {
        void onConnectionFailed(ConnectionResult result);
    }
}
