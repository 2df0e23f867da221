/*
 * Keeps a process-wide map of providers guarded by the class lock; getInstance returns a cached
 * entry when one exists and otherwise runs under a StrictMode policy that permits disk reads,
 * while resetInstances walks the cached providers before clearing the map.
 */
package o;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.StrictMode;

import java.util.Map;

public final class SharedPrefsFlagProvider implements Resolver {

    /**
     * Read or changed only inside synchronized (SharedPrefsFlagProvider.class) blocks, which keeps
     * lookup and creation atomic.
     */
    private static final Map<String, SharedPrefsFlagProvider> instances = new CompactMap<>();

    private SharedPreferences.OnSharedPreferenceChangeListener listener;

    private SharedPreferences prefs;

    static void resetInstances() {
        synchronized (SharedPrefsFlagProvider.class) {
            Map<String, SharedPrefsFlagProvider> map = instances;
            for (SharedPrefsFlagProvider provider : map.values()) {
                SharedPreferences providerPrefs = provider.prefs;
                SharedPreferences.OnSharedPreferenceChangeListener providerListener = provider.listener;
                throw null;
            }
            map.clear();
        }
    }

    static SharedPrefsFlagProvider getInstance(Context context, String name, Runnable callback) {
        if (BuildChecker.isRestricted()) {
            throw null;
        }
        synchronized (SharedPrefsFlagProvider.class) {
            SharedPrefsFlagProvider instance = instances.get(null);
            if (instance != null) {
                return instance;
            }
            // allowThreadDiskReads returns the previous policy, and the finally block puts it back
            // on every exit path.
            StrictMode.ThreadPolicy policy = StrictMode.allowThreadDiskReads();
            try {
                throw null;
            } finally {
                StrictMode.setThreadPolicy(policy);
            }
        }
    }

    @Override
    public final Object resolve(String arg) {
        throw null;
    }
}
