/*
 * Base for a listener registration. It holds a ListenerHolder, the features the service must
 * offer, an auto-resolve flag and a method key, and leaves the actual call to doExecute with a
 * task source for the result. clear and getListenerKey forward to the holder.
 */
package o;

import com.google.android.gms.common.Feature;
import com.google.android.gms.common.api.Api;
import com.google.android.gms.common.api.internal.ListenerHolder;
import com.google.android.gms.tasks.TaskCompletionSource;

public abstract class ListenerMethod2<A extends Api.AnyClient, L> {

    public void clear() {
        this.listenerHolder.clear();
    }

    public ListenerHolder.ListenerKey<L> getListenerKey() {
        // The holder's key identifies the registration, so it can be used later to find and remove
        // it.
        return this.listenerHolder.getListenerKey();
    }

    private final ListenerHolder listenerHolder;
    private final int methodKey;
    private final Feature[] requiredFeatures;
    private final boolean autoResolve;

    protected ListenerMethod2(ListenerHolder<L> listenerHolder, Feature[] features, boolean autoResolve, int methodKey) {
        this.listenerHolder = listenerHolder;
        this.requiredFeatures = features;
        this.autoResolve = autoResolve;
        this.methodKey = methodKey;
    }

    public final boolean shouldAutoResolve() {
        return autoResolve;
    }

    protected abstract void doExecute(A client, TaskCompletionSource<Void> taskSource);

    public final int getMethodKey() {
        return this.methodKey;
    }

    public Feature[] getRequiredFeatures() {
        // Returns the stored array itself, so callers share it with this object.
        return this.requiredFeatures;
    }

}
