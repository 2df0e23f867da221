package o;

import android.os.Binder;

public final class CallWithIdentity {
    public static java.lang.Object call(Supplier2 supplier2) {
        try {
            return supplier2.get();
        } catch (SecurityException unused) {
            long clearCallingIdentity = Binder.clearCallingIdentity();
            try {
                return supplier2.get();
            } finally {
                Binder.restoreCallingIdentity(clearCallingIdentity);
            }
        }
    }
}
