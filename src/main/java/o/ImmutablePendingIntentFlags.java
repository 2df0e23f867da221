package o;

import android.os.Build;

/**
 * Zero on older levels lets the constant be OR-ed into flags everywhere.
 */
public final class ImmutablePendingIntentFlags {

	/**
	 * {@code PendingIntent.FLAG_IMMUTABLE} (1 << 26) on Android 23 and above, no flag on older versions.
	 */
	public static final int IMMUTABLE_FLAG = Build.VERSION.SDK_INT >= Build.VERSION_CODES.M ? 1 << 26 : 0;
}
