package o;

public final class AnalyticsListenerRegistrar {
   private final AnalyticsBridge.Listener listener;
   private final MeasurementApi client;
   private final MeasurementEventCallback callback;

   public AnalyticsListenerRegistrar(MeasurementApi client, AnalyticsBridge.Listener listener) {
      this.listener = listener;
      this.client = client;
      // listener and client are set before the callback is created, so the callback can read them
      // through getListener.
      this.callback = new MeasurementEventCallback(this);
      client.registerListener(this.callback);
   }

   /**
    * Static accessor used by code holding only the registrar.
    */
   static AnalyticsBridge.Listener getListener(AnalyticsListenerRegistrar registrar) {
      return registrar.listener;
   }
}
