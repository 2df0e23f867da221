/*
 * Binds to the first installed service that answers the contacts action, loads its contacts on a
 * background task, sorts them by name, and serves photo requests through the same binding.
 * connect() reports the bind request result to the Callback at once, and after the connection
 * arrives loadContacts() reports again whether loading succeeded, so onBindResult can fire more
 * than once for one connect. The service and connection fields are shared by connect, the
 * connection callbacks, the background job and disconnect(), which unbinds and clears them.
 */
package o;

import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.content.pm.ResolveInfo;
import android.content.pm.ServiceInfo;
import android.os.IBinder;
import android.os.RemoteException;

import com.dradenia.locus.addon.contacts.lib.AndroidContact;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import app.Logger4;

public class ContactsLoader {

    /**
     * Null means not bound; isConnected and getPhoto rely on that.
     */
    private GetContactsService service = null;
    private ServiceConnection connection = null;
    /**
     * Starts as an empty list, so callers see an empty list until a load succeeds; a load replaces
     * the list rather than filling it.
     */
    private List<AndroidContact> contacts;
    private final Callback callback;

    public interface Callback {
        int getVersion();
        void onBindResult(boolean succes);
    }

    public ContactsLoader(Callback callback) {
        this.callback = callback;
        this.contacts = new ArrayList<>();
    }

    public boolean isConnected() {
        return service != null;
    }

    public void disconnect() {
        if (connection != null) {
            AppContext.getContext().unbindService(connection);
        }
        service = null;
        connection = null;
    }

    public List<AndroidContact> getContacts() {
        return contacts;
    }

    /**
     * Returns null when not bound; otherwise it makes a remote call that may throw
     * RemoteException.
     */
    public byte[] getPhoto(AndroidContact contact) throws RemoteException {
        if (!isConnected()) {
            return null;
        }
        return service.getPhoto(contact);
    }

    public void connect() {
        // find service that load contacts from Android
        List<ResolveInfo> serviceList = AppContext.getContext().getPackageManager().queryIntentServices(new Intent("locus.api.android.ACTION_GET_CONTACTS"), 0);
        // No matching service: report failure and leave the fields untouched.
        if (serviceList.size() <= 0) {
            callback.onBindResult(false);
            return;
        }

        // try to bind discovered service
        ServiceInfo serviceInfo = serviceList.get(0).serviceInfo;
        service = null;
        connection = new ServiceConnection() {

            @Override
            public void onServiceConnected(ComponentName name, IBinder service) {
                Logger4.d("onServiceConnected");
                // The parameter named service shadows the field here, hence the qualified
                // assignment.
                ContactsLoader.this.service = GetContactsService.Stub.asInterface(service);

                // Loading starts only after binding completes, because the background job reads
                // the service field.
                loadContacts();
            }

            @Override
            public void onServiceDisconnected(ComponentName name) {
                Logger4.d("onServiceDisconnected");
                service = null;
                callback.onBindResult(true);
            }
        };
        Intent intent = new Intent();
        intent.setComponent(new ComponentName(serviceInfo.packageName, serviceInfo.name));
        // BIND_AUTO_CREATE starts the service if needed; the result only tells whether the bind
        // was accepted, and the actual connection arrives later in onServiceConnected.
        boolean isBind = AppContext.getContext().bindService(intent, connection, Context.BIND_AUTO_CREATE);
        callback.onBindResult(isBind);
    }

    /**
     * Fetches contacts on TaskRunner's background job, then reports the outcome through
     * onFinished.
     */
    private void loadContacts() {
        TaskCallback job = new TaskCallback() {
            private boolean loaded = false;

            @Override
            public void doInBackground(TaskRunner task) {
                try {
                    // On RemoteException the previous list stays and onFinished reports
                    // false.
                    contacts = service.getContacts(callback.getVersion());
                    // Case-insensitive order, e.g. "bob" sorts before "Carl".
                    Collections.sort(contacts, (c1, c2) -> c1.getName().compareToIgnoreCase(c2.getName()));
                    loaded = true;
                } catch (RemoteException e) {
                    Logger4.e(e, "loadContactsFromService");
                }
            }

            @Override
            public void onFinished() {
                // loaded is true only if both the fetch and the sort completed.
                callback.onBindResult(loaded);
            }
        };
        new TaskRunner(job, null).execute();
    }
}
