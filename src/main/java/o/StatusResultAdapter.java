/*
 * Pending result whose result type is Status itself, so a failure result is the failing Status
 * returned unchanged.
 */
package o;

import com.google.android.gms.common.api.GoogleApiClient;
import com.google.android.gms.common.api.Status;
import com.google.android.gms.common.api.internal.BasePendingResult;

public class StatusResultAdapter extends BasePendingResult<Status> {
   public StatusResultAdapter(GoogleApiClient client) {
      super(client);
   }

   @Override
   protected final Status createFailedResult(Status status) {
      return status;
   }
}
