/*
 * Starts a service with an intent for each piece of work it is given, and another intent built
 * from an id for RemoteActionCompatParcelizer(String). It keeps the application context, not the
 * caller's.
 */
package o;

import android.content.Context;
import android.content.Intent;

/**
 * Scheduler that hands work to a service through intents.
 */
public class findDriver implements getCD {

    private static final String MediaBrowserCompat$CustomActionResultReceiver = probe.write("SystemAlarmScheduler");

    private final Context IconCompatParcelizer;

    public findDriver(Context context) {
        IconCompatParcelizer = context.getApplicationContext();
    }

    @Override
    public void write(serializeNulls... items) {
        for (serializeNulls item : items) {
            // With one argument this call resolves to the private single-item overload, not back
            // to the varargs method.
            write(item);
        }
    }

    @Override
    public void RemoteActionCompatParcelizer(String id) {
        Intent intent = setBaudrate.IconCompatParcelizer(IconCompatParcelizer, id);
        IconCompatParcelizer.startService(intent);
    }

    private void write(serializeNulls item) {
        probe.write();
        Intent intent = setBaudrate.RemoteActionCompatParcelizer(IconCompatParcelizer, JsonAdapter$3.MediaBrowserCompat$CustomActionResultReceiver(item));
        IconCompatParcelizer.startService(intent);
    }

    @Override
    public boolean RemoteActionCompatParcelizer() {
        return true;
    }
}
