/*
 * Binder-style callback interface with three entry points that each carry a code and, for two, an
 * IBinder alongside the extras or session info.
 */
package o;

import android.os.Bundle;
import android.os.IBinder;
import android.os.IInterface;

public interface ServiceCallback extends IInterface {
    void onPostInit(int code, IBinder binder, Bundle extras);

    void onResult(int code, Bundle extras);

    void onPostInitWithSession(int code, IBinder binder,
            com.google.android.gms.common.internal.zzk info);
}
