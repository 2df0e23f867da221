/*
 * Callback that receives a finished result of type R.
 */
package o;

import com.google.android.gms.common.api.Result;

public interface ResultCallback2<R extends Result> {
    void onResult(R result);
}
