/*
 * Returns the ListenerRegistry held by the component that ComponentRegistry resolves for the given
 * context.
 */
package o;

import android.content.Context;

public final class ListenerRegistryProvider {
    public static ListenerRegistry getListenerRegistry(Context context) {
        return ComponentRegistry.getComponent(context).getListenerRegistry();
    }
}
