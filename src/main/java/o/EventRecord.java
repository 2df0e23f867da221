/*
 * Holds an event's name, origin, parameter Bundle and timestamp, with conversion from and back to
 * the zzaw form.
 */
package o;

import android.os.Bundle;
import com.google.android.gms.measurement.internal.zzau;
import com.google.android.gms.measurement.internal.zzaw;

public final class EventRecord {
    public final String name;
    public final String origin;
    public final Bundle params;
    public final long timestamp;

    public static EventRecord fromEvent(zzaw event) {
        return new EventRecord(event.MediaBrowserCompat$CustomActionResultReceiver, event.write, event.RemoteActionCompatParcelizer.RemoteActionCompatParcelizer(), event.IconCompatParcelizer);
    }

    public final zzaw toRaw() {
        // Copies params into a new Bundle so the returned zzaw does not share this record's
        // Bundle.
        return new zzaw(name, new zzau(new Bundle(params)), origin, timestamp);
    }

    public EventRecord(String name2, String origin2, Bundle params2, long timestamp2) {
        name = name2;
        origin = origin2;
        params = params2;
        timestamp = timestamp2;
    }

    @Override
    public final String toString() {
        // params must be non-null here, or this throws NullPointerException; the timestamp is not
        // included.
        return "origin=" + origin + ",name=" + name + ",params=" + params.toString();
    }
}
