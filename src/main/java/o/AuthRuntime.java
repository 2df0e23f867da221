/*
 * Holds shared state for SMS-retriever work: a non-null context, an untyped map of pending
 * entries, and a scheduler with one thread.
 */
package o;

import com.google.android.gms.common.logging.Logger;

import android.content.Context;

import java.util.HashMap;
import java.util.concurrent.Executors;
import java.util.concurrent.ScheduledExecutorService;

final class AuthRuntime {
    private static final Logger LOGGER = new Logger("FirebaseAuth", new String[]{"SmsRetrieverHelper"});
    private final Context context;
    private final HashMap pending = new HashMap();
    private final ScheduledExecutorService scheduler;

    AuthRuntime(Context context) {
        // The context is checked before Bootstrap.init(), so a null context fails before any
        // initialization.
        this.context = Preconditions.checkNotNull(context);
        Bootstrap.init();
        // The wrapper stops callers from reconfiguring the single-thread pool.
        this.scheduler = Executors.unconfigurableScheduledExecutorService(Executors.newScheduledThreadPool(1));
    }
}
