/*
 * Maps lifecycle events onto the application observer. ON_RESUME reports entering the foreground
 * and ON_STOP reports entering the background; the any-event pass and all other events do nothing.
 */
package com.dradenia.android.library.core.utils.lifecycle;

import o.GeneratedAdapter;
import o.Lifecycle;
import o.LifecycleOwner;
import o.MethodCallsLogger;

/**
 * Lifecycle adapter that dispatches lifecycle events to {@link ApplicationObserver}.
 */
public class ApplicationObserver_LifecycleAdapter implements GeneratedAdapter {

    final ApplicationObserver mReceiver;

    ApplicationObserver_LifecycleAdapter(ApplicationObserver receiver) {
        mReceiver = receiver;
    }

    @Override
    public void callMethods(LifecycleOwner owner, Lifecycle.Event event, boolean onAny,
                            MethodCallsLogger logger) {
        boolean hasLogger = logger != null;
        // The any-event pass is skipped because no method here handles it.
        if (onAny) {
            return;
        }
        if (event == Lifecycle.Event.ON_RESUME) {
            // Without a logger the call is made directly; with one, approveCall must allow it.
            if (!hasLogger || logger.approveCall("onEnterForeground", 1)) {
                mReceiver.onEnterForeground();
            }
            return;
        }
        if (event == Lifecycle.Event.ON_STOP) {
            if (!hasLogger || logger.approveCall("onEnterBackground", 1)) {
                mReceiver.onEnterBackground();
            }
            return;
        }
    }
}
