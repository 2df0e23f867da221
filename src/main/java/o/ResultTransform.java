/*
 * Turns one result into a pending result of another type. transformStatus returns its status
 * unchanged unless a subclass overrides it.
 */
package o;

import com.google.android.gms.common.api.PendingResult;
import com.google.android.gms.common.api.Result;
import com.google.android.gms.common.api.Status;

public abstract class ResultTransform<R extends Result, S extends Result> {
    public abstract PendingResult<S> transform(R result);

    public Status transformStatus(Status status) {
        return status;
    }
}
