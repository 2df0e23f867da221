/*
 * When the pending operation reports a Status, removes the api call from the registry's pending
 * calls whatever the status, so finished calls are no longer tracked.
 */
package o;

import com.google.android.gms.common.api.Status;

final class RemoveOnCompleteCallback implements PendingOperation.StatusCallback {
   final ListenerRegistry registry;
   final BaseApiCall apiCall;

   @Override
   public final void onStatus(Status status) {
      ListenerRegistry.getPendingCalls(this.registry).remove(this.apiCall);
   }

   RemoveOnCompleteCallback(ListenerRegistry registry, BaseApiCall apiCall) {
      this.registry = registry;
      this.apiCall = apiCall;
   }
}
