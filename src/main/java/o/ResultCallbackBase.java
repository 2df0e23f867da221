/*
 * Result callback that adds separate abstract handlers for failure with a Status and for success,
 * leaving onResult abstract.
 */
package o;

import com.google.android.gms.common.api.Result;
import com.google.android.gms.common.api.Status;

public abstract class ResultCallbackBase<R extends Result> implements ResultCallback2<R> {
    public abstract void onFailure(Status status);

    public abstract void onSuccess(R r);
}
