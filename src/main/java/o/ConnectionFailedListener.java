/*
 * Callback that receives the ConnectionResult when a connection attempt fails.
 */
package o;

import com.google.android.gms.common.ConnectionResult;

public interface ConnectionFailedListener {
    public void onConnectionFailed(ConnectionResult result);
}
