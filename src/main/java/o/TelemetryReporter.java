/*
 * Wraps one TelemetryData. write casts its two arguments to Pz and azv, passes the data to the Pt
 * obtained from the Pz, then calls write with null on the azv.
 */
package o;

import com.google.android.gms.common.internal.TelemetryData;

public final class TelemetryReporter implements NB {

    public final TelemetryData telemetryData;

    public TelemetryReporter(final TelemetryData data) {
        telemetryData = data;
    }

    @Override
    public final void write(final Object o, final Object o2) {
        final TelemetryData data = this.telemetryData;
        // Both casts throw ClassCastException if the caller passes other types.
        final Pz client = (Pz) o;
        final azv taskSource = (azv) o2;
        final int i = PB.IconCompatParcelizer;
        ((Pt) client.addOnTrimMemoryListener()).RemoteActionCompatParcelizer(data);
        // This runs only after the data has been handed over, so any exception from that call
        // skips it.
        taskSource.write((Object) null);
    }

}
