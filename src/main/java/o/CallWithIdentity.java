/*
 * Runs a supplier and, if it throws SecurityException, runs it a second time with the Binder
 * calling identity cleared, so the second try acts as this process.
 */
package o;

import android.os.Binder;

public final class CallWithIdentity {
    public static java.lang.Object call(Supplier2 supplier) {
        try {
            return supplier.get();
        } catch (SecurityException unused) {
            // The first attempt's side effects may already have happened, and any exception from
            // the second attempt propagates to the caller.
            long callingIdentity = Binder.clearCallingIdentity();
            try {
                return supplier.get();
            } finally {
                // The finally block puts the caller's identity back even when the retry throws.
                Binder.restoreCallingIdentity(callingIdentity);
            }
        }
    }
}
