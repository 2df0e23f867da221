/*
 * Binder interface that receives events, each with origin, name, parameter Bundle and timestamp,
 * and reports its version.
 */
package o;

import android.os.Bundle;
import android.os.IInterface;

public interface EventHandler extends IInterface {
    int getVersion();

    void onEvent(String origin, String name, Bundle params, long timestampInMillis);
}
