/*
 * Sends client telemetry data through the GoogleApiClient base, bound to an Api named
 * ClientTelemetry.API that is built from a static key and builder.
 */
package o;

import android.content.Context;

/**
 * A client that communicates with the Telemetry service to report client-side statistics.
 */
public final class TelemetryClient extends GoogleApiClient implements ClientChannel {
    public static final int PROTOCOL_VERSION = 0;

    /**
     * The key and builder are created once and shared by every instance through API.
     */
    private static final Api.ClientKey CLIENT_KEY = new Api.ClientKey();
    private static final Api.AbstractClientBuilder CLIENT_BUILDER = new TelemetryClientBuilder();
    private static final Api API = new Api("ClientTelemetry.API", CLIENT_BUILDER, CLIENT_KEY);

    /**
     * @param context hosting context.
     */
    public TelemetryClient(Context context, ApiKey2 apiKey) {
        super(context, API, apiKey, GoogleApiClient.Settings.DEFAULT_SETTINGS);
    }

    @Override
    public final Task3<Void> sendData(com.google.android.gms.common.internal.TelemetryData telemetryData) {
        // Builds a call that requires the client-telemetry feature, does not auto-resolve failures
        // and runs a TelemetryReporter over the data, then submits it as best effort.
        ApiMethod.Builder builder = ApiMethod.builder();
        builder.setFeatures(new com.google.android.gms.common.Feature[]{TelemetryFeatures.CLIENT_TELEMETRY});
        builder.setAutoResolve(false);
        builder.setRunner(new TelemetryReporter(telemetryData));
        return doBestEffort(builder.build());
    }
}
