/*
 * Binder interface that receives one result object and a separate completion signal.
 */
package o;

import android.os.IInterface;

import com.google.android.gms.internal.location.zzg;

public interface FusedLocationCallback extends IInterface {
    void onComplete();

    void onResult(zzg result);
}
