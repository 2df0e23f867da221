/*
 * Empty abstract base, typed by a Result, with no members.
 */
package o;

import com.google.android.gms.common.api.Result;

public abstract class PendingResultBase<R extends Result> {
}
