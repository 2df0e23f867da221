package o;

import com.google.android.gms.common.api.ApiException;
import com.google.android.gms.common.api.Status;
import com.google.android.gms.common.internal.ApiExceptionUtil;

/**
 * Exceptions of the failed statuses of Google Play services calls.
 */
public final class StatusErrors {

    private StatusErrors() {
    }

    /**
     * The exception a caller of a failed call gets for its {@code status}: a resolvable one when
     * the status carries a resolution (a dialog the user can act on), else a plain API exception.
     */
    public static ApiException fromStatus(Status status) {
        return ApiExceptionUtil.fromStatus(status);
    }

    /** The same as {@link #fromStatus(Status)}. */
    public static Exception toException(Status status) {
        return fromStatus(status);
    }
}
