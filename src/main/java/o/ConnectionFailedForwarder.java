/*
 * Forwards the GMS base connection-failure callback to a ConnectionFailedListener, passing the
 * ConnectionResult on unchanged and doing nothing else.
 */
package o;

import com.google.android.gms.common.internal.BaseGmsClient;

final class ConnectionFailedForwarder implements BaseGmsClient.BaseOnConnectionFailedListener {
    final ConnectionFailedListener listener;

    ConnectionFailedForwarder(ConnectionFailedListener connectionFailedListener) {
        listener = connectionFailedListener;
    }

    @Override
    public final void onConnectionFailed(com.google.android.gms.common.ConnectionResult connectionResult) {
        listener.onConnectionFailed(connectionResult);
    }
}
