/*
 * Adapts a ConnectionListener to the GMS base connection callbacks, passing the connected bundle
 * and the suspension cause straight through to the listener's matching methods.
 */
package o;

import android.os.Bundle;
import com.google.android.gms.common.internal.BaseGmsClient;

final class BundleCallbackAdapter implements BaseGmsClient.BaseConnectionCallbacks {
    final ConnectionListener listener;

    BundleCallbackAdapter(ConnectionListener connectionListener) {
        listener = connectionListener;
    }

    @Override
    public final void onConnected(Bundle bundle) {
        listener.onConnected(bundle);
    }

    @Override
    public final void onConnectionSuspended(int cause) {
        listener.onSuspended(cause);
    }
}
