/*
 * Fixes at class load a flag to OR into PendingIntent flags: the mutable flag on API 31 and up,
 * else zero, which changes nothing.
 */
package o;

import android.os.Build;

public final class PendingIntentFlags {
    // 33554432 is PendingIntent.FLAG_MUTABLE, available from API 31.
    public static final int MUTABLE_FLAG;

    static {
        if (Build.VERSION.SDK_INT >= 31) {
            MUTABLE_FLAG = 33554432;
        } else {
            MUTABLE_FLAG = 0;
        }
    }
}
