/*
 * Stores a connector listener and registers a MeasurementEventCallback with a measurement client.
 * The callback is given this registrar, and the static getListener returns the stored listener for
 * a registrar.
 */
package o;

import com.google.android.gms.measurement.api.AppMeasurementSdk;
import com.google.firebase.analytics.connector.AnalyticsConnector;

public final class AnalyticsListenerRegistrar {
   private final AnalyticsConnector.AnalyticsConnectorListener listener;
   private final AppMeasurementSdk client;
   private final MeasurementEventCallback callback;

   public AnalyticsListenerRegistrar(AppMeasurementSdk client, AnalyticsConnector.AnalyticsConnectorListener listener) {
      this.listener = listener;
      this.client = client;
      // The callback is built only after both fields are set, so the listener is already in place
      // when the callback receives this registrar.
      this.callback = new MeasurementEventCallback(this);
      // Registering inside the constructor means each new registrar adds one more callback to the
      // client.
      client.registerOnMeasurementEventListener(this.callback);
   }

   static AnalyticsConnector.AnalyticsConnectorListener getListener(AnalyticsListenerRegistrar registrar) {
      return registrar.listener;
   }
}
