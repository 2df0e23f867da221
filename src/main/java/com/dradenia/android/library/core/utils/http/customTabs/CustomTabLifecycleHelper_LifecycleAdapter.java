/*
 * Maps lifecycle events onto the custom-tab helper. ON_RESUME binds the service, ON_PAUSE unbinds
 * it and ON_DESTROY removes references; every other event is ignored. When a logger is given, each
 * call happens only if approveCall grants that method name.
 */
package com.dradenia.android.library.core.utils.http.customTabs;

import o.GeneratedAdapter;
import o.Lifecycle;
import o.LifecycleOwner;
import o.MethodCallsLogger;

/**
 * Lifecycle adapter that dispatches lifecycle events to {@link CustomTabLifecycleHelper}.
 */
public class CustomTabLifecycleHelper_LifecycleAdapter implements GeneratedAdapter {

    /**
     * Fixed at construction and used for every dispatched event.
     */
    final CustomTabLifecycleHelper mReceiver;

    CustomTabLifecycleHelper_LifecycleAdapter(CustomTabLifecycleHelper receiver) {
        mReceiver = receiver;
    }

    @Override
    public void callMethods(LifecycleOwner owner, Lifecycle.Event event, boolean onAny,
                            MethodCallsLogger logger) {
        boolean hasLogger = logger != null;
        // Nothing here handles the any-event pass, so it returns before matching specific events.
        if (onAny) {
            return;
        }
        if (event == Lifecycle.Event.ON_PAUSE) {
            // A null logger means the call goes through unconditionally; otherwise approveCall
            // gets the method name and 1.
            if (!hasLogger || logger.approveCall("unbindCustomTabsService", 1)) {
                mReceiver.unbindCustomTabsService();
            }
            return;
        }
        if (event == Lifecycle.Event.ON_RESUME) {
            if (!hasLogger || logger.approveCall("bindCustomTabsService", 1)) {
                mReceiver.bindCustomTabsService();
            }
            return;
        }
        if (event == Lifecycle.Event.ON_DESTROY) {
            if (!hasLogger || logger.approveCall("removeReferences", 1)) {
                mReceiver.removeReferences();
            }
            return;
        }
    }
}
