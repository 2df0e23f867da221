/*
 * Notifier sent by onRemoved. notifyListener casts the listener to LocationCallback without using
 * it and calls handleRemoved on the adapter's holder; delivery failures are ignored.
 */
package o;

final class ResultCallback7 implements ListenerHolder.Notifier {
   final LocationCallbackAdapter adapter;

   ResultCallback7(LocationCallbackAdapter adapter) {
      this.adapter = adapter;
   }

   @Override
   public final void onNotifyListenerFailed() {
   }

   @Override
   public final void notifyListener(Object listener) {
      LocationCallback callback = (LocationCallback) listener;
      LocationCallbackAdapter.getHolder(this.adapter).handleRemoved();
   }
}
