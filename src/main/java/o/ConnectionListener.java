/*
 * Callback for a connection that was suspended with a cause code, or that connected.
 */
package o;

import android.os.Bundle;

public interface ConnectionListener {
    void onSuspended(int cause);

    void onConnected(Bundle bundle);
}
