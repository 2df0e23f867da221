/*
 * Turns a Status into an exception by handing it to StatusErrors.toException.
 */
package o;

import com.google.android.gms.common.api.Status;

public class DefaultStatusExceptionConverter implements StatusExceptionConverter {
    @Override
    public final Exception convert(Status status) {
        return StatusErrors.toException(status);
    }
}
