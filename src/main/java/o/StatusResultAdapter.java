package o;

import com.google.android.gms.common.api.Status;

public class StatusResultAdapter extends BaseApiCall {
   public StatusResultAdapter(LoaderFactory client) {
      super(client);
   }

   @Override
   protected final ApiResult createResult(Status status) {
      // The status itself is returned as the call's result.
      return status;
   }
}
