package o;

import android.os.Bundle;

import com.google.android.gms.measurement.api.AppMeasurementSdk;

import java.util.Arrays;
import java.util.HashSet;
import java.util.Set;

/**
 * Passes the measurement events heard by an AnalyticsListenerRegistrar on to its listener, as
 * message 3 with the event's name, time and parameters. Events without an origin and the SDK's own
 * events (install, ad, campaign, purchase and experiment events) are not passed on.
 */
final class MeasurementEventCallback implements AppMeasurementSdk.OnEventListener {
    // the SDK's own events, which listeners never receive
    private static final Set<String> INTERNAL_EVENTS = new HashSet<>(Arrays.asList(
            "_in", "_xa", "_xu", "_aq", "_aa", "_ai", "_ac", "campaign_details", "_ug", "_iapx",
            "_exp_set", "_exp_clear", "_exp_activate", "_exp_timeout", "_exp_expire"));

    private final AnalyticsListenerRegistrar registrar;

    MeasurementEventCallback(AnalyticsListenerRegistrar registrar) {
        this.registrar = registrar;
    }

    @Override
    public final void onEvent(String origin, String name, Bundle params, long timestampInMillis) {
        if (origin == null || INTERNAL_EVENTS.contains(name)) {
            return;
        }
        Bundle message = new Bundle();
        message.putString("name", name);
        message.putLong("timestampInMillis", timestampInMillis);
        message.putBundle("params", params);
        AnalyticsListenerRegistrar.getListener(registrar).onMessageTriggered(3, message);
    }
}
