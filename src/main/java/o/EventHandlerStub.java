package o;

import android.os.Bundle;
import android.os.Parcel;

public abstract class EventHandlerStub extends BinderStub implements EventHandler {
    public EventHandlerStub() {
        super("com.google.android.gms.measurement.api.internal.IEventHandlerProxy");
    }

    // Code 1 delivers an event, code 2 asks for the handler's version.
    @Override
    protected final boolean dispatchTransaction(int i, Parcel parcel, Parcel parcel2, int i2) {
        if (i != 1) {
            if (i != 2) {
                return false;
            }
            i = getVersion();
            parcel2.writeNoException();
            parcel2.writeInt(i);
        } else {
            String readString = parcel.readString();
            String readString2 = parcel.readString();
            Bundle bundle = (Bundle) ParcelWriter.readParcelable(parcel, Bundle.CREATOR);
            long readLong = parcel.readLong();
            ParcelWriter.checkEnd(parcel);
            onEvent(readString, readString2, bundle, readLong);
            parcel2.writeNoException();
        }
        return true;
    }
}
