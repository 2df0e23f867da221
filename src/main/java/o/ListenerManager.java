/*
 * Base class that keeps a set of state listeners and registers a broadcast receiver for its intent
 * filter only while it is needed. Adding a listener or changing keepRegistered recomputes whether
 * the receiver is registered. Broadcasts reach the subclass's handle method through
 * IntentReceiver, and handle can pass new states to notifyListeners. Every method that reads or
 * changes the listeners or the receiver synchronizes on this instance.
 */
package o;

import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;

import java.util.HashSet;
import java.util.Set;

public abstract class ListenerManager {
    private final IntentFilter filter;
    private final Context context;
    protected final AppLogger logger;
    protected final Set listeners = new HashSet();
    private IntentReceiver receiver = null;
    private volatile boolean keepRegistered = false;

    protected abstract void handle(Context context, Intent intent);

    protected ListenerManager(AppLogger appLogger, IntentFilter intentFilter, Context context) {
        this.logger = appLogger;
        this.filter = intentFilter;
        this.context = ContextUtils.getApplicationContext(context);
    }

    public final void addListener(StateListener stateListener) {
        synchronized (this) {
            this.logger.debug("registerListener");
            // A null listener throws NullPointerException with this message before the set
            // changes; adding a listener that is already present leaves the set unchanged.
            java.util.Objects.requireNonNull(stateListener, "Registered Play Core listener should not be null.");
            this.listeners.add(stateListener);
            updateReceiver();
        }
    }

    public final void setKeepRegistered(boolean keep) {
        synchronized (this) {
            this.keepRegistered = keep;
            updateReceiver();
        }
    }

    public final void notifyListeners(java.lang.Object state) {
        synchronized (this) {
            // Iterates over a copy, so a listener that adds listeners during its callback does not
            // cause a ConcurrentModificationException; the lock is reentrant, so such a call does
            // not block.
            for (java.lang.Object listener : new HashSet(this.listeners)) {
                ((StateListener) listener).onStateUpdate(state);
            }
        }
    }

    public final boolean isReceiverRegistered() {
        boolean registered;
        synchronized (this) {
            registered = this.receiver != null;
        }
        return registered;
    }

    // Keeps the receiver registered only while there are listeners or it is explicitly kept.
    private final void updateReceiver() {
        // Registers only when no receiver exists, so repeated calls never register twice.
        if ((this.keepRegistered || !this.listeners.isEmpty()) && this.receiver == null) {
            this.receiver = new IntentReceiver(this, null);
            this.context.registerReceiver(this.receiver, this.filter);
        }
        // Unregisters only when neither condition holds; for example, with keepRegistered true and
        // no listeners, the receiver stays registered.
        if (!this.keepRegistered && this.listeners.isEmpty() && this.receiver != null) {
            this.context.unregisterReceiver(this.receiver);
            this.receiver = null;
        }
    }
}
