/*
 * Receiving side of the event-handler binder. It passes its interface descriptor to BinderStub and
 * turns incoming transactions into calls on the abstract EventHandler methods. Codes other than 1
 * and 2 return false.
 */
package o;

import android.os.Bundle;
import android.os.Parcel;

public abstract class EventHandlerStub extends BinderStub implements EventHandler {
    public EventHandlerStub() {
        super("com.google.android.gms.measurement.api.internal.IEventHandlerProxy");
    }

    // Code 1 delivers an event, code 2 asks for the handler's version.
    @Override
    protected final boolean dispatchTransaction(int i, Parcel data, Parcel reply, int flags) {
        if (i != 1) {
            if (i != 2) {
                return false;
            }
            // The version is stored back into i, and the reply gets a no-exception marker followed
            // by that int.
            i = getVersion();
            reply.writeNoException();
            reply.writeInt(i);
        } else {
            // Reads must follow the sender's write order: origin, name, the params Bundle, then
            // the long timestamp.
            String origin = data.readString();
            String name = data.readString();
            Bundle params = ParcelWriter.readParcelable(data, Bundle.CREATOR);
            long timestampInMillis = data.readLong();
            // Runs after all four values are read and before onEvent, so the handler only sees a
            // fully read payload.
            ParcelWriter.checkEnd(data);
            onEvent(origin, name, params, timestampInMillis);
            reply.writeNoException();
        }
        return true;
    }
}
