/*
 * Api.Client backed by a plain Android service binding. connect binds by component, or by package
 * and action, and the ServiceConnection callbacks record the binder and tell the listener. bound
 * means a bind is pending, and a non-null serviceBinder means connected. Both fields are written
 * only on the handler's thread: the binding callbacks post their work to the handler, and the
 * other writers check the thread first. Sign-in, telemetry, scopes, features and minimum version
 * are all reported as absent, empty or zero.
 */
package o;

import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.os.Bundle;
import android.os.Handler;
import android.os.IBinder;

import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.Feature;
import com.google.android.gms.common.api.Scope;

import java.util.Collections;
import java.util.Set;

public final class ServiceBrokerClient implements
                                         Api.Client,
                                         ServiceConnection {

    @Override
    public final void connect(BaseConnectionClient.ConnectionCallbacks callback) {
        checkOnHandlerThread();
        // An existing connection is dropped first and its reason recorded. Any failure there is
        // ignored so the new bind still goes ahead.
        if (this.isConnected()) {
            try {
                this.disconnect("connect() called when already connected");
            }
            catch (Exception ignored) {}
        }
        try {
            boolean bind;
            Intent intent = new Intent();
            // An explicit component takes priority; otherwise the intent is addressed by
            // packageName and action.
            if (this.serviceComponent != null) {
                intent.setComponent(this.serviceComponent);
            }
            else {
                intent.setPackage(this.packageName).setAction(this.action);
            }
            // A true result means binding has started, so bound stays true until
            // onServiceConnected, onServiceDisconnected or disconnect clears it.
            bind = this.context.bindService(intent, this, ConnectionSupervisor.getBindFlags());
            this.bound = bind;
        }
        catch (SecurityException e) {
            // Both state fields are cleared before the SecurityException propagates, so the client
            // reads as neither connecting nor connected.
            this.bound = false;
            this.serviceBinder = null;
            throw e;
        }
        if (!this.bound) {
            this.serviceBinder = null;
            // A refused bind is reported through failedListener with a ConnectionResult of code 16
            // instead of throwing.
            this.failedListener.onConnectionFailed(new ConnectionResult(16));
        }
    }

    private String action;
    private String packageName;
    private ComponentName serviceComponent;
    private Context context;
    private Handler handler;
    private boolean bound;
    private IBinder serviceBinder;
    private ConnectionListener listener;
    private ConnectionFailedListener failedListener;
    private String disconnectReason;
    private String tag;

    private void checkOnHandlerThread() {
        // Comparing with the looper's thread makes any call from another thread throw an
        // IllegalStateException.
        if (Thread.currentThread() != this.handler.getLooper().getThread()) {
            throw new IllegalStateException("This method should only run on the NonGmsServiceBrokerClient's handler thread.");
        }
    }

    @Override
    public boolean requiresSignIn() {
        return false;
    }

    @Override
    public boolean usesClientTelemetry() {
        return false;
    }

    @Override
    public Feature[] getAvailableFeatures() {
        return new Feature[0];
    }

    @Override
    public boolean isConnected() {
        this.checkOnHandlerThread();
        return this.serviceBinder != null;
    }

    @Override
    public boolean isConnecting() {
        this.checkOnHandlerThread();
        // Connecting means a bind is in flight: connect sets bound, and a connect callback,
        // disconnect callback or disconnect clears it.
        return this.bound;
    }

    @Override
    public String getEndpointPackageName() {
        if (this.packageName != null) {
            return this.packageName;
        }
        // With no package name, the endpoint package comes from serviceComponent, which must then
        // be non-null.
        Preconditions.checkNotNull(this.serviceComponent);
        return this.serviceComponent.getPackageName();
    }

    @Override
    public int getMinApkVersion() {
        return 0;
    }

    @Override
    public void onServiceConnected(ComponentName componentName, IBinder service) {
        // The update is posted so that the state changes on the handler thread. Clearing bound
        // there moves the client from connecting to connected, and the listener gets an empty
        // Bundle.
        this.handler.post(() -> {
            this.bound = false;
            this.serviceBinder = service;
            this.listener.onConnected(new Bundle());
        });
    }

    @Override
    public void onServiceDisconnected(ComponentName componentName) {
        // A lost service clears the binder and bound on the handler thread, then reports a
        // suspension to the listener.
        this.handler.post(() -> {
            this.bound = false;
            this.serviceBinder = null;
            this.listener.onConnectionSuspended(1);
        });
    }

    @Override
    public void disconnect() {
        this.checkOnHandlerThread();
        try {
            // Android's unbindService throws IllegalArgumentException for a connection that isn't
            // registered. That exception is ignored, so the state is still reset.
            this.context.unbindService(this);
        }
        catch (IllegalArgumentException ignored) {}
        this.bound = false;
        this.serviceBinder = null;
    }

    @Override
    public void disconnect(String reason) {
        this.checkOnHandlerThread();
        // The reason is stored before disconnecting and can still be read from getDisconnectReason
        // afterwards.
        this.disconnectReason = reason;
        this.disconnect();
    }

    @Override
    public String getDisconnectReason() {
        return this.disconnectReason;
    }

    @Override
    public Set<Scope> getScopesForConnection() {
        return Collections.emptySet();
    }

    @Override
    public void setAvailabilityCallbacks(BaseConnectionClient.SignInCallbacks callback) {
    }

    @Override
    public void getRemoteService(ClientSettings clientSettings, Set<Scope> scopes) {

    }

    public void setTag(String tag) {
        this.tag = tag;
    }
}
