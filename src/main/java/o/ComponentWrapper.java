/*
 * Implements AppComponents by holding a non-null host and forwarding start and stop notifications
 * to the host's listener; the accessor methods here throw rather than return values.
 */
package o;

import android.content.Context;
import org.checkerframework.dataflow.qual.Pure;

class ComponentWrapper implements AppComponents
{
    protected final ComponentHost host;
    
    /**
     * Subclasses read the host through the protected field, so it is checked once here.
     */
    ComponentWrapper(final ComponentHost host) {
        Checks.checkNotNull(host);
        this.host = host;
    }

    
    /**
     * Uses the host's listener, not this class's getListener, which throws.
     */
    public void notifyStart() {
        this.host.getListener().notifyStart();
    }


    
    public void notifyStop() {
        this.host.getListener().notifyStop();
    }


    
    @Pure
    @Override
    public final Context getContext() {
        throw null;
    }

    
    @Pure
    @Override
    public final ThreadUtils getConfig() {
        throw null;
    }

    
    @Pure
    @Override
    public final EventSink getResources() {
        throw null;
    }

    
    @Pure
    @Override
    public final TimeSource getLogger() {
        throw null;
    }

    
    @Pure
    @Override
    public final AppEventListener getListener() {
        throw null;
    }
}
