/*
 * Manages the lifecycle of a binding to a remote service and the requests sent to it once bound.
 * connect() or checkAvailabilityAndConnect() moves connectState to a connecting value, which makes
 * setState build a ServiceEndpoint and ask the ConnectionSupervisor to bind through a
 * ServiceConnectionListener. Results come back as Handler messages processed on the given Looper.
 * Each message carries the current value of connectionCounter, which disconnect() and a repeated
 * connect increment. connectState and the bound service are read and written under stateLock,
 * while the service broker used by getRemoteService is guarded by brokerLock. The package-level
 * static helpers at the end give the listener, callback and handler classes access to the private
 * fields.
 */
package o;

import android.accounts.Account;
import android.app.PendingIntent;
import android.content.Context;
import android.os.Bundle;
import android.os.DeadObjectException;
import android.os.Handler;
import android.os.IBinder;
import android.os.IInterface;
import android.os.Looper;
import android.os.RemoteException;
import android.text.TextUtils;
import android.util.Log;

import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.Feature;
import com.google.android.gms.common.api.Scope;
import com.google.android.gms.common.internal.ConnectionTelemetryConfiguration;
import com.google.android.gms.common.internal.GetServiceRequest;
import com.google.android.gms.common.internal.zzk;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Set;
import java.util.concurrent.Executor;
import java.util.concurrent.atomic.AtomicInteger;

/**
 * T is the interface type that createServiceInterface builds from the bound IBinder and that
 * getService returns once connected.
 */
public abstract class BaseConnectionClient<T extends IInterface> {
    public static final String[] REQUIRED_SERVICES = { "service_esmobile", "service_googleme" };
    /**
     * Shared zero-length array returned by the default getFeatures and placed in each outgoing
     * request.
     */
    private static final Feature[] EMPTY_FEATURES = {};
    /**
     * Guards connectState and service; isConnected, isConnecting, getService, setState,
     * replaceState and postServiceDied all synchronize on it.
     */
    final java.lang.Object stateLock = new java.lang.Object();
    private final ConnectionSupervisor supervisor;
    private final Looper looper;
    private final Context context;
    private final AvailabilityChecker availability;
    private final String startServiceAction;
    protected ConnectionProgressCallbacks connectionProgressCallbacks;
    private final int baseServiceId;
    final Handler handler;
    private final ConnectionCallbacks connectionCallbacks;
    private final OnConnectionFailedListener connectionFailedListener;
    /**
     * Guards serviceBroker so getRemoteService never calls a broker that disconnect() is nulling
     * at the same time.
     */
    private final java.lang.Object brokerLock = new java.lang.Object();
    /**
     * Result holders still waiting for a reply; disconnect() cancels and clears them while holding
     * this list's own monitor.
     */
    private final ArrayList pendingCallbacks = new ArrayList();
    private int errorCode = 0;
    private ServiceBrokerHolder serviceBroker;
    // 1 = disconnected, 2 and 3 = connecting, 4 = connected
    int connectState = 1;
    private IInterface service;
    private ServiceConnectionListener connection;
    /**
     * Set by disconnect(String) and returned by getCustomConnectionName; volatile so other threads
     * read the latest value.
     */
    private volatile String customConnectionName = null;
    private ConnectionResult connectionResult = null;
    private int lastFailedStatus = 0;
    private long lastFailedTime = 0;
    private long lastConnectedTime = 0;
    private long lastDisconnectTime = 0;
    /**
     * Package and action of the binding in progress or in place; setState replaces it on each
     * connect and uses it to unbind.
     */
    ServiceEndpoint currentEndpoint;
    /**
     * Set by postServiceDied when the service dies in state 3; once true, isServiceClassAvailable
     * returns false.
     */
    boolean isRetrying = false;
    private volatile String serviceIdentifier;
    /**
     * Null until setResolvedInfo stores the broker's reply; getAvailableFeatures and
     * getConnectionTelemetryConfiguration return null until then.
     */
    volatile zzk resolvedInfo = null;
    /**
     * Generation number stamped on every posted message, ServiceConnectionListener and
     * ServiceBrokerCallback; incremented by disconnect() and when setState replaces a live
     * binding.
     */
    protected AtomicInteger connectionCounter = new AtomicInteger(0);

    protected BaseConnectionClient(Context context, Looper looper, int baseServiceId, ConnectionCallbacks connectionCallbacks, OnConnectionFailedListener connectionFailedListener, String startServiceAction) {
        // Uses the shared supervisor and availability checker, and rejects null callbacks here;
        // the full constructor stores the callbacks without checking them.
        this(context, looper, ConnectionSupervisor.getInstance(context), AvailabilityChecker.getInstance(), baseServiceId, (ConnectionCallbacks) Preconditions.checkNotNull(connectionCallbacks), (OnConnectionFailedListener) Preconditions.checkNotNull(connectionFailedListener), startServiceAction);
    }

    protected BaseConnectionClient(Context context, Looper looper, ConnectionSupervisor supervisor, AvailabilityChecker availability, int baseServiceId, ConnectionCallbacks connectionCallbacks, OnConnectionFailedListener connectionFailedListener, String startServiceAction) {
        Preconditions.checkNotNull(context, "Context must not be null");
        this.context = context;
        Preconditions.checkNotNull(looper, "Looper must not be null");
        this.looper = looper;
        Preconditions.checkNotNull(supervisor, "Supervisor must not be null");
        this.supervisor = supervisor;
        Preconditions.checkNotNull(availability, "API availability must not be null");
        this.availability = availability;
        // The handler runs on the supplied looper, so every posted message below is processed on
        // that looper's thread.
        this.handler = new ClientHandler(this, looper);
        this.baseServiceId = baseServiceId;
        this.connectionCallbacks = connectionCallbacks;
        this.connectionFailedListener = connectionFailedListener;
        this.startServiceAction = startServiceAction;
    }

    public void setServiceIdentifier(String serviceIdentifier) {
        this.serviceIdentifier = serviceIdentifier;
    }

    protected abstract String getServiceAction();

    public final Feature[] getAvailableFeatures() {
        zzk result = this.resolvedInfo;
        if (result == null) {
            return null;
        }
        return result.write;
    }

    public boolean requiresAccount() {
        return false;
    }

    public String getCustomConnectionName() {
        return this.customConnectionName;
    }

    public boolean isServiceAllowed() {
        return true;
    }

    public Account getAccount() {
        return null;
    }

    /**
     * Whatever this returns is handed to the supervisor's bindService call in setState.
     */
    protected Executor getBindExecutor() {
        return null;
    }

    protected boolean shouldUseDynamicLookup() {
        return false;
    }

    protected abstract T createServiceInterface(IBinder p0);

    protected abstract String getServiceDescriptor();

    public Feature[] getFeatures() {
        return EMPTY_FEATURES;
    }

    public Bundle getExtras() {
        return null;
    }

    public final Context getContext() {
        return this.context;
    }

    /**
     * Compared in setState against the dynamic-lookup threshold and in supportsGetServiceRequest;
     * subclasses can raise or lower it.
     */
    public int getMinApkVersion() {
        return AvailabilityChecker.clientVersion;
    }

    public int getBaseServiceId() {
        return this.baseServiceId;
    }

    /**
     * Runs inside setState while stateLock is held; an override that skips super leaves
     * lastConnectedTime unchanged.
     */
    protected void onConnectedService(T service) {
        this.lastConnectedTime = System.currentTimeMillis();
    }

    protected String getDefaultServiceAction() {
        return null;
    }

    public void dispatchResult(PendingResult result) {
        result.onResult();
    }

    public ConnectionTelemetryConfiguration getConnectionTelemetryConfiguration() {
        zzk info = this.resolvedInfo;
        if (info == null) {
            return null;
        }
        return info.IconCompatParcelizer;
    }

    public boolean hasResolvedInfo() {
        return this.resolvedInfo != null;
    }

    protected String getDefaultServicePackage() {
        return "com.google.android.gms";
    }

    /**
     * The callbacks are stored before setState(2) so they are in place when binding results
     * arrive; setState starts the bind synchronously under stateLock.
     */
    public void connect(ConnectionProgressCallbacks connectionProgressCallbacks) {
        Preconditions.checkNotNull(connectionProgressCallbacks, "Connection progress callbacks cannot be null.");
        this.connectionProgressCallbacks = connectionProgressCallbacks;
        setState(2, null);
    }

    /**
     * Builds a GetServiceRequest and sends it through the broker; the reply reaches a
     * ServiceBrokerCallback stamped with the current connectionCounter.
     */
    public void getRemoteService(ClientSettings callback, Set<Scope> scopes) {
        Bundle bundle = createBundle();
        int baseServiceId = this.baseServiceId;
        String identifier = this.serviceIdentifier;
        int i = AvailabilityChecker.clientVersion;
        Scope[] defaultScopes = GetServiceRequest.MediaBrowserCompat$CustomActionResultReceiver;
        Bundle extras = new Bundle();
        Feature[] defaultFeatures = GetServiceRequest.read_3;
        Feature[] apiFeatures = defaultFeatures;
        // Starts from the request's default scopes and features plus this client's service id,
        // client version and identifier; the fields below then override parts of it.
        GetServiceRequest getServiceRequest = new GetServiceRequest(6, baseServiceId, i, null, null, defaultScopes, extras, null, apiFeatures, defaultFeatures, true, 0, false, identifier);
        getServiceRequest.MediaBrowserCompat$MediaItem = this.context.getPackageName();
        getServiceRequest.MediaBrowserCompat$ItemReceiver = bundle;
        // With null scopes the default scope array set in the constructor call stays in place.
        if (scopes != null) {
            getServiceRequest.MediaMetadataCompat = scopes.toArray(new Scope[0]);
        }
        // An account-requiring client always sends an account, using a placeholder account when
        // getAccount returns null; the callback binder is attached only in this branch.
        if (requiresAccount()) {
            Account account = getAccount();
            if (account == null) {
                account = new Account("<<default account>>", "com.google");
            }
            getServiceRequest.MediaDescriptionCompat = account;
            if (callback != null) {
                getServiceRequest.MediaBrowserCompat$SearchResultReceiver = callback.asBinder();
            }
        } else if (usesAccountFromService()) {
            getServiceRequest.MediaDescriptionCompat = getAccount();
        }
        getServiceRequest.MediaSessionCompat$Token = EMPTY_FEATURES;
        getServiceRequest.MediaControllerCompat$MediaControllerImplApi21$ExtraBinderRequestResultReceiver = getFeatures();
        if (shouldSetTelemetry()) {
            getServiceRequest.RatingCompat = true;
        }
        try {
            // Holding brokerLock for the whole call means disconnect() cannot clear the broker
            // midway.
            synchronized (this.brokerLock) {
                ServiceBrokerHolder broker = this.serviceBroker;
                if (broker != null) {
                    broker.getService(new ServiceBrokerCallback(this, this.connectionCounter.get()), getServiceRequest);
                } else {
                    Log.w("GmsClient", "mServiceBroker is null, client disconnected");
                }
            }
        } catch (DeadObjectException e) {
            Log.w("GmsClient", "IGmsServiceBroker.getService failed", e);
            sendDisconnectMessage(3);
        } catch (SecurityException e) {
            throw e;
        } catch (RemoteException | RuntimeException e) {
            Log.w("GmsClient", "IGmsServiceBroker.getService failed", e);
            sendConnectedMessage(8, null, null, this.connectionCounter.get());
        }
    }

    public boolean shouldSetTelemetry() {
        return false;
    }

    protected void onErrorResult(ConnectionResult connectionResult) {
        this.errorCode = connectionResult.getErrorCode();
        this.lastDisconnectTime = System.currentTimeMillis();
    }

    public boolean isConnected() {
        boolean connected;
        synchronized (this.stateLock) {
            connected = this.connectState == 4;
        }
        return connected;
    }

    public boolean usesAccountFromService() {
        return false;
    }

    /**
     * Throws unless the state is 4 and an endpoint exists, so callers get a package name or an
     * exception, never null.
     */
    public String getConnectedPackageName() {
        if (isConnected() && this.currentEndpoint != null) {
            return this.currentEndpoint.getPackageName();
        }
        throw new RuntimeException("Failed to connect when checking package");
    }

    /**
     * A non-zero availability code drops the state to 1, unbinding any existing connection, and
     * posts that code as an error; only a zero code starts a connection.
     */
    public void checkAvailabilityAndConnect() {
        int isGooglePlayServicesAvailable = this.availability.isGooglePlayServicesAvailable(this.context, getMinApkVersion());
        if (isGooglePlayServicesAvailable != 0) {
            setState(1, null);
            showConnectionError(new DefaultConnectionCallbacks(), isGooglePlayServicesAvailable, null);
            return;
        }
        connect(new DefaultConnectionCallbacks());
    }

    protected final void checkConnected() {
        if (!isConnected()) {
            throw new java.lang.IllegalStateException("Not connected. Call connect() and wait for onConnected() to be called.");
        }
    }

    /**
     * States 2 and 3 both count as connecting; state 3 additionally selects the default-action
     * endpoint in setState.
     */
    public boolean isConnecting() {
        boolean connecting;
        synchronized (this.stateLock) {
            connecting = this.connectState == 2 || this.connectState == 3;
        }
        return connecting;
    }

    protected void setFailedStatus(int connectionFailedStatus) {
        this.lastFailedStatus = connectionFailedStatus;
        this.lastFailedTime = System.currentTimeMillis();
    }

    /**
     * Posts message 1 with the caller's counter value as arg1, -1 as arg2 and a ConnectedMessage
     * carrying state, binder and bundle.
     */
    protected void sendConnectedMessage(int state, IBinder service, Bundle resolutionBundle, int serviceBrokerCallback) {
        Handler handler = this.handler;
        handler.sendMessage(handler.obtainMessage(1, serviceBrokerCallback, -1, new ConnectedMessage(this, state, service, resolutionBundle)));
    }

    /**
     * The result is passed as the last ServiceEndpoint argument for the standard endpoint built in
     * setState.
     */
    protected boolean supportsGetServiceRequest() {
        return getMinApkVersion() >= 211700000;
    }

    /**
     * Returns the bound interface, or throws DeadObjectException in state 5 and
     * IllegalStateException in any state other than 4; both leave through sneakyThrow unchanged.
     */
    public final T getService() {
        try {
            IInterface connectedService;
            synchronized (this.stateLock) {
                if (this.connectState != 5) {
                    checkConnected();
                    connectedService = this.service;
                    Preconditions.checkNotNull(connectedService, "Client is connected but service is null");
                } else {
                    throw new DeadObjectException();
                }
            }
            // Unchecked cast; setState only stores a non-null service together with state 4.
            return (T) connectedService;
        } catch (Throwable thrown) {
            throw sneakyThrow(thrown);
        }
    }

    // Rethrows a checked exception such as DeadObjectException without declaring it.
    private static <E extends Throwable> RuntimeException sneakyThrow(Throwable thrown) throws E {
        // The cast to E is erased, so the original Throwable is thrown unchanged; the
        // RuntimeException return type lets callers write throw sneakyThrow(...).
        throw (E) thrown;
    }

    protected Bundle createBundle() {
        return new Bundle();
    }

    /**
     * Falls back to the context's class name when no start-service action was given to the
     * constructor.
     */
    protected final String getStartServiceAction() {
        String action = this.startServiceAction;
        return action == null ? this.context.getClass().getName() : action;
    }

    protected Set<Scope> getRequiredScopes() {
        return Collections.emptySet();
    }

    /**
     * Increments the counter first, so listeners and callbacks created earlier now carry an older
     * value than the client's.
     */
    public void disconnect() {
        this.connectionCounter.incrementAndGet();
        synchronized (this.pendingCallbacks) {
            int size = this.pendingCallbacks.size();
            for (int i = 0; i < size; i++) {
                ((BaseResultHolder) this.pendingCallbacks.get(i)).cancel();
            }
            this.pendingCallbacks.clear();
        }
        synchronized (this.brokerLock) {
            this.serviceBroker = null;
        }
        // setState(1) unbinds the current connection, if any, under stateLock.
        setState(1, null);
    }

    /**
     * Stores the callbacks, then posts message 3 with the counter as arg1, the error code as arg2
     * and the pending intent as obj.
     */
    protected void showConnectionError(ConnectionProgressCallbacks connectionProgressCallbacks, int errorCode, PendingIntent service) {
        Preconditions.checkNotNull(connectionProgressCallbacks, "Connection progress callbacks cannot be null.");
        this.connectionProgressCallbacks = connectionProgressCallbacks;
        Handler handler = this.handler;
        handler.sendMessage(handler.obtainMessage(3, this.connectionCounter.get(), errorCode, service));
    }

    /**
     * Posts message 6 with the counter as arg1 and the mode as arg2; getRemoteService uses mode 3
     * for a dead broker.
     */
    public void sendDisconnectMessage(int mode) {
        Handler handler = this.handler;
        handler.sendMessage(handler.obtainMessage(6, this.connectionCounter.get(), mode));
    }

    /**
     * Posts message 7 with the caller's counter value as arg1 and an ErrorMessage holding the
     * error code.
     */
    protected final void sendErrorMessage(int errorCode, Bundle resolutionBundle, int serviceBrokerCallback) {
        Handler handler = this.handler;
        handler.sendMessage(handler.obtainMessage(7, serviceBrokerCallback, -1, new ErrorMessage(this, errorCode, null)));
    }

    /**
     * Records the reason in customConnectionName before the normal disconnect runs.
     */
    public void disconnect(String reason) {
        this.customConnectionName = reason;
        disconnect();
    }

    public interface PendingResult {
        void onResult();
    }

    protected class DefaultConnectionCallbacks implements ConnectionProgressCallbacks {
        public DefaultConnectionCallbacks() {
        }

        @Override
        public final void onComplete(ConnectionResult result) {
            if (result.RemoteActionCompatParcelizer()) {
                BaseConnectionClient<T> client = BaseConnectionClient.this;
                client.getRemoteService(null, client.getRequiredScopes());
            } else if (BaseConnectionClient.this.connectionFailedListener != null) {
                BaseConnectionClient.this.connectionFailedListener.onConnectionFailed(result);
            }
        }
    }

    public interface ConnectionProgressCallbacks {
        void onComplete(ConnectionResult connectionResult);
    }

    public interface ConnectionCallbacks {
        void onConnected(Bundle bundle);

        void onConnectionSuspended(int cause);
    }

    public interface OnConnectionFailedListener {
        void onConnectionFailed(ConnectionResult result);
    }

    /**
     * Keeps the invariant that state 4 comes with a non-null service and every other state with
     * null; for example, setState(4, null) fails checkState while setState(1, null) passes.
     */
    private void setState(int state, IInterface service) {
        boolean valid = false;
        if (state == 4 == (service != null)) {
            valid = true;
        }
        Preconditions.checkState(valid);
        synchronized (this.stateLock) {
            this.connectState = state;
            this.service = service;
            // State 1 unbinds, states 2 and 3 bind, state 4 only records the connection; any other
            // value just stores the state.
            if (state != 1) {
                if (state != 2 && state != 3) {
                    if (state == 4) {
                        Preconditions.checkNotNull(service);
                        onConnectedService((T) service);
                    }
                } else {
                    // Connecting again while a listener and endpoint still exist unbinds the old
                    // binding and increments the counter, so the old listener's value no longer
                    // matches.
                    ServiceConnectionListener serviceConnectionListener = this.connection;
                    if (serviceConnectionListener != null && this.currentEndpoint != null) {
                        Log.e("GmsClient", "Calling connect() while still connected, missing disconnect() for " + this.currentEndpoint.getAction() + " on " + this.currentEndpoint.getPackageName());
                        ConnectionSupervisor supervisor = this.supervisor;
                        String action = this.currentEndpoint.getAction();
                        Preconditions.checkNotNull(action);
                        supervisor.unbindService(action, this.currentEndpoint.getPackageName(), 4225, this.connection, getStartServiceAction(), this.currentEndpoint.usesDynamicLookup());
                        this.connectionCounter.incrementAndGet();
                    }
                    // The new listener captures the counter after any increment above.
                    this.connection = new ServiceConnectionListener(this, this.connectionCounter.get());
                    // connectState already holds the new value here, so this tests whether the
                    // state being entered is 3; only then, and only when a default action exists,
                    // is the app's own package bound with that action.
                    if (this.connectState == 3 && getDefaultServiceAction() != null) {
                        this.currentEndpoint = new ServiceEndpoint(getContext().getPackageName(), getDefaultServiceAction(), true, 4225, false);
                    } else {
                        String defaultServicePackage = getDefaultServicePackage();
                        String serviceAction = getServiceAction();
                        this.currentEndpoint = new ServiceEndpoint(defaultServicePackage, serviceAction, false, 4225, supportsGetServiceRequest());
                    }
                    // Dynamic lookup needs getMinApkVersion of at least 17895000; for example, a
                    // dynamic-lookup endpoint with 17000000 throws IllegalStateException, while a
                    // non-dynamic endpoint binds at any version.
                    if (!this.currentEndpoint.usesDynamicLookup() || getMinApkVersion() >= 17895000) {
                        ConnectionSupervisor supervisor = this.supervisor;
                        String action = this.currentEndpoint.getAction();
                        Preconditions.checkNotNull(action);
                        boolean bindService = supervisor.bindService(new ServiceConnectionRequest(action, this.currentEndpoint.getPackageName(), 4225, this.currentEndpoint.usesDynamicLookup()), this.connection, getStartServiceAction(), getBindExecutor());
                        // A refused bind is posted as error 16 with the current counter value
                        // instead of being thrown.
                        if (!bindService) {
                            Log.w("GmsClient", "unable to connect to service: " + this.currentEndpoint.getAction() + " on " + this.currentEndpoint.getPackageName());
                            sendErrorMessage(16, null, this.connectionCounter.get());
                        }
                    } else {
                        throw new java.lang.IllegalStateException("Internal Error, the minimum apk version of this BaseGmsClient is too low to support dynamic lookup. Start service action: " + String.valueOf(this.currentEndpoint.getAction()));
                    }
                }
            } else {
                // Unbinds and drops the listener but keeps currentEndpoint, which
                // getConnectedPackageName and a later connect can still read.
                ServiceConnectionListener currentConnection = this.connection;
                if (currentConnection != null) {
                    ConnectionSupervisor supervisor = this.supervisor;
                    String action = this.currentEndpoint.getAction();
                    Preconditions.checkNotNull(action);
                    supervisor.unbindService(action, this.currentEndpoint.getPackageName(), 4225, this.connection, getStartServiceAction(), this.currentEndpoint.usesDynamicLookup());
                    this.connection = null;
                }
            }
        }
    }

    /**
     * Stores the broker's reply and, only when shouldSetTelemetry is true, passes its telemetry
     * settings to TelemetryConfigManager, or null when the reply has none.
     */
    static void setResolvedInfo(BaseConnectionClient<?> client, zzk info) {
        client.resolvedInfo = info;
        if (client.shouldSetTelemetry()) {
            ConnectionTelemetryConfiguration configuration = info.IconCompatParcelizer;
            TelemetryConfigManager.getInstance().update(configuration == null ? null : configuration.MediaBrowserCompat$ItemReceiver());
        }
    }

    /**
     * True only when the client is not retrying, both the descriptor and the default action are
     * non-empty, and a class with the descriptor's name can be loaded; ClassNotFoundException
     * yields false.
     */
    static boolean isServiceClassAvailable(BaseConnectionClient<?> client) {
        if (!client.isRetrying && !TextUtils.isEmpty(client.getServiceDescriptor()) && !TextUtils.isEmpty(client.getDefaultServiceAction())) {
            try {
                java.lang.Class.forName(client.getServiceDescriptor());
                return true;
            } catch (java.lang.ClassNotFoundException e) {
            }
        }
        return false;
    }

    // Moves to newState only while the client is still in expectedState.
    static boolean replaceState(BaseConnectionClient<?> client, int expectedState, int newState, IInterface service) {
        synchronized (client.stateLock) {
            boolean replaced;
            if (client.connectState != expectedState) {
                replaced = false;
            } else {
                client.setState(newState, service);
                replaced = true;
            }
            return replaced;
        }
    }

    /**
     * A death in state 3 marks the client as retrying and posts message 5; in any other state it
     * posts message 4, both with the counter as arg1 and 16 as arg2.
     */
    static void postServiceDied(BaseConnectionClient<?> client, int cause) {
        int state;
        synchronized (client.stateLock) {
            state = client.connectState;
        }
        int what;
        if (state == 3) {
            client.isRetrying = true;
            what = 5;
        } else {
            what = 4;
        }
        Handler handler = client.handler;
        handler.sendMessage(handler.obtainMessage(what, client.connectionCounter.get(), 16));
    }

    static ConnectionResult getConnectionResult(BaseConnectionClient<?> client) {
        return client.connectionResult;
    }

    /**
     * Returns the live list itself; disconnect() synchronizes on this same list while cancelling
     * entries.
     */
    static ArrayList getPendingCallbacks(BaseConnectionClient<?> client) {
        return client.pendingCallbacks;
    }

    /**
     * Passes null as the service, so setState's check passes for any state except 4.
     */
    static void resetState(BaseConnectionClient<?> client, int state, IInterface service) {
        client.setState(state, null);
    }

    static boolean isRetrying(BaseConnectionClient<?> client) {
        return client.isRetrying;
    }

    /**
     * Exposes the lock that getRemoteService holds while calling the broker.
     */
    static java.lang.Object getBrokerLock(BaseConnectionClient<?> client) {
        return client.brokerLock;
    }

    static OnConnectionFailedListener getConnectionFailedListener(BaseConnectionClient<?> client) {
        return client.connectionFailedListener;
    }

    static ConnectionCallbacks getConnectionCallbacks(BaseConnectionClient<?> client) {
        return client.connectionCallbacks;
    }

    /**
     * Stores the result that getConnectionResult later returns.
     */
    static void setConnectionResult(BaseConnectionClient<?> client, ConnectionResult result) {
        client.connectionResult = result;
    }

    /**
     * Sets the broker that getRemoteService reads under brokerLock and that disconnect() clears.
     */
    static void setServiceBroker(BaseConnectionClient<?> client, ServiceBrokerHolder broker) {
        client.serviceBroker = broker;
    }
}
