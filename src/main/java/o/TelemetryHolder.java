/*
 * Process-wide singleton holding the latest RootTelemetryConfiguration. setConfiguration keeps
 * whichever configuration has the highest version, and a null argument resets the stored value to
 * a fixed default. The stored value is null only until the first set.
 */
package o;

import com.google.android.gms.common.internal.RootTelemetryConfiguration;

public final class TelemetryHolder {
    private static TelemetryHolder instance;
    
    private static final RootTelemetryConfiguration DEFAULT_CONFIG = new RootTelemetryConfiguration(0, false, false, 0, 0);
    private RootTelemetryConfiguration configuration;

    private TelemetryHolder() {
    }

    public static TelemetryHolder getInstance() {
        // Locking on the class makes lazy creation produce one instance even when several threads
        // make the first call at once.
        synchronized (TelemetryHolder.class) {
            if (instance == null) {
                instance = new TelemetryHolder();
            }
            return instance;
        }
    }

    public final void setConfiguration(RootTelemetryConfiguration configuration) {
        synchronized (this) {
            if (configuration == null) {
                this.configuration = DEFAULT_CONFIG;
            }
            else {
                RootTelemetryConfiguration stored = this.configuration;
                // A new configuration replaces the stored one only if its version is higher;
                // equal or lower values are ignored.
                if (stored == null || stored.getVersion() < configuration.getVersion()) {
                    this.configuration = configuration;
                }
            }
        }
    }

    /**
     * Reads without the lock that setConfiguration holds, and returns null before any
     * configuration has been set.
     */
    public RootTelemetryConfiguration getConfiguration() {
        return this.configuration;
    }
}
