/*
 * Process-wide singleton that writes a Status to a named SharedPreferences file and passes
 * clearing on to a ProcessDeathStore. Both collaborators are fetched once, when the single
 * instance is built.
 */
package o;

import android.content.Context;
import android.content.SharedPreferences;

import com.google.android.gms.common.api.Status;
import com.google.firebase.auth.FirebaseAuth;

public final class ProcessDeathHelper {
    private static final ProcessDeathHelper INSTANCE = new ProcessDeathHelper();
    private final ProcessDeathStore processDeathStore;
    private final Ticker ticker;

    private ProcessDeathHelper() {
        processDeathStore = ProcessDeathStore.getInstance();
        ticker = Ticker.getInstance();
    }

    public static ProcessDeathHelper getInstance() {
        return INSTANCE;
    }

    public final void persistStatus(Context context, Status status) {
        // Mode 0 is Context.MODE_PRIVATE, so the preferences file is private to this app.
        SharedPreferences.Editor editor = context.getSharedPreferences("com.google.firebase.auth.internal.ProcessDeathHelper", 0).edit();
        editor.putInt("statusCode", status.getStatusCode());
        editor.putString("statusMessage", status.getStatusMessage());
        editor.putLong("timestamp", SystemTimeSource.getInstance().currentTimeMillis());
        // commit writes synchronously, unlike apply, so the status code, message and timestamp are
        // stored by the time this method returns.
        editor.commit();
    }

    public final void clear(Context context) {
        processDeathStore.clear(context);
    }

    public final void clear(FirebaseAuth firebaseAuth) {
        processDeathStore.clear(firebaseAuth);
    }
}
