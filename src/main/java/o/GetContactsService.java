/*
 * Binder interface for the contacts service, with a Stub that decodes incoming transactions and
 * calls the two methods, and a Proxy that encodes the same calls into Parcels for a remote binder.
 * Both sides must agree on the descriptor token, the transaction codes and the order of values in
 * each Parcel. asInterface returns the local object when the binder lives in this process and
 * otherwise wraps it in a Proxy.
 */
package o;

import android.os.Binder;
import android.os.IBinder;
import android.os.IInterface;
import android.os.Parcel;
import android.os.RemoteException;

import com.dradenia.locus.addon.contacts.lib.AndroidContact;

import java.util.List;

public interface GetContactsService extends IInterface {

    /**
     * Get list of contacts provided by the external contacts service.
     *
     * @return list of contacts
     */
    List<AndroidContact> getContacts(int minVersion) throws RemoteException;

    /**
     * Get associated photo for contact.
     *
     * @param contact target contact
     * @return byte array of photo or NULL
     */
    byte[] getPhoto(AndroidContact contact) throws RemoteException;


    /**
     * Local-side IPC implementation stub class.
     */
    abstract class Stub extends Binder implements GetContactsService {

        /**
         * Written as the interface token by the Proxy and checked by enforceInterface, so it must
         * match the remote side exactly.
         */
        private static final String DESCRIPTOR = "com.dradenia.locus.addon.contacts.lib.IGetContactsService";

        /**
         * Construct the stub and attach it to the interface.
         */
        public Stub() {
            this.attachInterface(this, DESCRIPTOR);
        }

        /**
         * Cast an IBinder object into an {@link GetContactsService} interface,
         * generating a proxy if needed.
         */
        public static GetContactsService asInterface(IBinder obj) {
            if ((obj == null)) {
                return null;
            }
            // A binder in the same process returns its implementation directly, skipping Parcel
            // marshalling.
            IInterface iin = obj.queryLocalInterface(DESCRIPTOR);
            if (((iin != null) && (iin instanceof GetContactsService))) {
                return ((GetContactsService) iin);
            }
            return new Stub.Proxy(obj);
        }

        @Override
        public boolean onTransact(int code, Parcel data, Parcel reply, int flags) throws RemoteException {
            switch (code) {
                // Lets a caller ask which interface this binder implements.
                case INTERFACE_TRANSACTION: {
                    reply.writeString(DESCRIPTOR);
                    return true;
                }
                case TRANSACTION_getContacts: {
                    // Rejects a call whose interface token differs from DESCRIPTOR with a
                    // SecurityException.
                    data.enforceInterface(DESCRIPTOR);
                    int _arg0;
                    _arg0 = data.readInt();
                    List<AndroidContact> _result = this.getContacts(_arg0);
                    reply.writeNoException();
                    reply.writeTypedList(_result);
                    return true;
                }
                case TRANSACTION_getPhoto: {
                    data.enforceInterface(DESCRIPTOR);
                    AndroidContact _arg0;
                    // A leading int of 1 means a parceled contact follows and 0 means null,
                    // mirroring what Proxy.getPhoto writes.
                    if ((0 != data.readInt())) {
                        _arg0 = AndroidContact.CREATOR.createFromParcel(data);
                    } else {
                        _arg0 = null;
                    }
                    byte[] _result = this.getPhoto(_arg0);
                    reply.writeNoException();
                    reply.writeByteArray(_result);
                    return true;
                }
            }
            // Codes not handled here go to Binder's default handling.
            return super.onTransact(code, data, reply, flags);
        }

        static class Proxy implements GetContactsService {

            private IBinder remote;

            Proxy(android.os.IBinder remote) {
                this.remote = remote;
            }

            @Override
            public IBinder asBinder() {
                return remote;
            }

            @Override
            public List<AndroidContact> getContacts(int minVersion) throws RemoteException {
                // Pooled Parcels are recycled in finally, so they return to the pool even when
                // transact or readException throws.
                Parcel _data = Parcel.obtain();
                Parcel _reply = Parcel.obtain();
                List<AndroidContact> _result;
                try {
                    _data.writeInterfaceToken(DESCRIPTOR);
                    _data.writeInt(minVersion);
                    remote.transact(TRANSACTION_getContacts, _data, _reply, 0);
                    // Rethrows any exception the remote side wrote; on success the typed list
                    // follows in the reply.
                    _reply.readException();
                    _result = _reply.createTypedArrayList(AndroidContact.CREATOR);
                } finally {
                    _reply.recycle();
                    _data.recycle();
                }
                return _result;
            }

            @Override
            public byte[] getPhoto(AndroidContact contact) throws RemoteException {
                Parcel _data = Parcel.obtain();
                Parcel _reply = Parcel.obtain();
                byte[] _result;
                try {
                    _data.writeInterfaceToken(DESCRIPTOR);
                    // Presence flag read by onTransact before it decides whether to unparcel a
                    // contact.
                    if ((contact != null)) {
                        _data.writeInt(1);
                        contact.writeToParcel(_data, 0);
                    } else {
                        _data.writeInt(0);
                    }
                    remote.transact(TRANSACTION_getPhoto, _data, _reply, 0);
                    _reply.readException();
                    _result = _reply.createByteArray();
                } finally {
                    _reply.recycle();
                    _data.recycle();
                }
                return _result;
            }
        }

        /**
         * Codes are offsets from FIRST_CALL_TRANSACTION: getContacts is first and getPhoto second,
         * an order the remote side must share.
         */
        static final int TRANSACTION_getContacts = (FIRST_CALL_TRANSACTION);
        static final int TRANSACTION_getPhoto = (FIRST_CALL_TRANSACTION + 1);
    }
}
