/*
 * Broadcast receiver that forwards every received intent, with its context, to the ListenerManager
 * that created it. The token argument is ignored.
 */
package o;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

final class IntentReceiver extends BroadcastReceiver {
    final ListenerManager manager;

    IntentReceiver(ListenerManager manager, ReceiverToken token) {
        this.manager = manager;
    }

    @Override
    public final void onReceive(Context context, Intent intent) {
        this.manager.handle(context, intent);
    }
}
