package o;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.os.Build;

public class RescheduleReceiver extends BroadcastReceiver {

    private static final String TAG = WorkLog.tag("RescheduleReceiver");

    @Override
    public void onReceive(Context context, Intent intent) {
        WorkLog.get();
        // From API 23, goAsync keeps the broadcast open after onReceive returns, and the pending
        // result goes to the controller.
        if (Build.VERSION.SDK_INT >= 23) {
            try {
                // getInstance is evaluated before goAsync, so if it throws, no pending result is
                // left open.
                WorkController.getInstance(context).setPendingResult(goAsync());
            } catch (IllegalStateException exception) {
                WorkLog.get().error(TAG,
                        "Cannot reschedule jobs. WorkManager needs to"
                                + " be initialized via a ContentProvider#onCreate() or an"
                                + " Application#onCreate().", exception);
            }
        } else {
            // Below API 23, rescheduling is handed to a started service.
            context.startService(RescheduleIntentFactory.create(context));
        }
    }
}
