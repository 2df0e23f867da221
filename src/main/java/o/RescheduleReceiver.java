/*
 * Responds to a broadcast by having WorkManager reschedule its work. On API 23 and newer it hands
 * the receiver's goAsync() pending result to the WorkManager instance, which leaves the broadcast
 * pending for WorkManager to finish. Older versions start a service built by
 * RescheduleIntentFactory instead.
 */
package o;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.os.Build;

import androidx.work.Logger;
import androidx.work.impl.WorkManagerImpl;

public class RescheduleReceiver extends BroadcastReceiver {

    private static final String TAG = Logger.tagWithPrefix("RescheduleReceiver");

    @Override
    public void onReceive(Context context, Intent intent) {
        Logger.get();
        if (Build.VERSION.SDK_INT >= 23) {
            try {
                WorkManagerImpl.getInstance(context).setReschedulePendingResult(goAsync());
            } catch (IllegalStateException exception) {
                Logger.get().error(TAG,
                        "Cannot reschedule jobs. WorkManager needs to"
                                + " be initialized via a ContentProvider#onCreate() or an"
                                + " Application#onCreate().", exception);
            }
        } else {
            context.startService(RescheduleIntentFactory.create(context));
        }
    }
}
