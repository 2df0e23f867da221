package o;

import android.app.Activity;

/**
 * Helper for handling results of activities.
 */
public class ActivityResultHandler {

    /**
     * Object notified when the request was cancelled.
     */
    private static final Object LOCK = new Object();

    /**
     * Handle result of activity.
     *
     * @param requestCode code of invoking activity
     * @param resultCode result of action
     * @param errorMessage optional message; not used
     * @param lock optional object; not used, {@link #LOCK} is notified instead
     * @return {@code true} if result was handled (request code matches)
     */
    public static boolean handleResult(
            int requestCode,
            int resultCode,
            String errorMessage,
            Object lock) {

        // Only request code 1004 is claimed. It returns true whatever the result code, and the
        // waiter is woken only on cancel.
        if (requestCode == 1004) {

            // cancelled dialog
            if (resultCode == Activity.RESULT_CANCELED) {
                // notify() needs the monitor of LOCK, hence the synchronized block. It wakes one
                // thread waiting on LOCK; the lock argument is never used.
                synchronized(LOCK) {
                    LOCK.notify();
                }
            }

            return true;
        }

        // result not handled
        return false;
    }

}
