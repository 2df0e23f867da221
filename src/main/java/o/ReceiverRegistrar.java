/*
 * Registers a broadcast receiver, passing an export flag on Android 13 and newer and using the
 * flagless overload on older releases.
 */
package o;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;

public final class ReceiverRegistrar extends ReceiverRegistrarBase {
    // From Android 13 an export flag is passed; 2 marks the receiver as exported.
    @Deprecated
    public static Intent registerReceiver(Context context, BroadcastReceiver broadcastReceiver, IntentFilter intentFilter) {
        if (BuildVersionCheck.isAtLeastT()) {
            // Inside this branch the check holds again, so the flag passed is always 2.
            return context.registerReceiver(broadcastReceiver, intentFilter, true != BuildVersionCheck.isAtLeastT() ? 0 : 2);
        }
        return context.registerReceiver(broadcastReceiver, intentFilter);
    }
}
