/*
 * Client-side proxy that turns CertificateService calls into binder transactions on the
 * IGoogleCertificatesApi descriptor handed to RemoteProxy. Each method takes a parcel from
 * obtainParcel, writes its arguments, sends it with a fixed transaction code from 5 to 8 through
 * transact, then decodes a zzq or boolean from the reply. Each method recycles the reply before
 * returning.
 */
package o;

import android.os.IBinder;
import android.os.Parcel;
import android.os.RemoteException;

import com.google.android.gms.common.zzo;
import com.google.android.gms.common.zzq;
import com.google.android.gms.common.zzs;

public final class CertificatesApiProxy extends RemoteProxy implements CertificateService {
    CertificatesApiProxy(IBinder iBinder) {
        super(iBinder, "com.google.android.gms.common.internal.IGoogleCertificatesApi");
    }

    @Override // o.CertificateService
    public final zzq getGoogleCertificateInfo(zzo query) throws RemoteException {
        Parcel data = obtainParcel();
        ParcelUtils2.writeParcelable(data, query);
        // Codes 8 and 6 both send a zzo and return a zzq, so the transaction code alone selects
        // which lookup the remote side runs.
        Parcel reply = transact(8, data);
        zzq result = (zzq) ParcelUtils2.readParcelable(reply, zzq.CREATOR);
        reply.recycle();
        return result;
    }

    @Override // o.CertificateService
    public final boolean isGoogleSigned() throws RemoteException {
        // No arguments are written; the parcel from obtainParcel goes out unchanged.
        Parcel reply = transact(7, obtainParcel());
        boolean readBoolean = ParcelUtils2.readBoolean(reply);
        reply.recycle();
        return readBoolean;
    }

    @Override // o.CertificateService
    public final zzq getCertificateInfoByHash(zzo query) throws RemoteException {
        Parcel data = obtainParcel();
        ParcelUtils2.writeParcelable(data, query);
        Parcel reply = transact(6, data);
        zzq result = (zzq) ParcelUtils2.readParcelable(reply, zzq.CREATOR);
        reply.recycle();
        return result;
    }

    @Override // o.CertificateService
    public final boolean verifyCertificate(zzs request, ObjectWrapper objectWrapper) throws RemoteException {
        Parcel data = obtainParcel();
        ParcelUtils2.writeParcelable(data, request);
        // The write order must match the remote side's read order: the zzs first, then the wrapper
        // interface.
        ParcelUtils2.writeInterface(data, objectWrapper);
        Parcel reply = transact(5, data);
        boolean readBoolean = ParcelUtils2.readBoolean(reply);
        reply.recycle();
        return readBoolean;
    }
}
