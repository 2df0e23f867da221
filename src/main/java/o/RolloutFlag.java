/*
 * Backs the rollout query with a boolean flag that defaults to true and is created once in the
 * static initializer. isSupported consults no flag.
 */
package o;

public final class RolloutFlag implements RolloutFlagSource {
    public static final FlagValue ROLLOUT_ENABLED;

    @Override
    public boolean isRolloutEnabled() {
        return (Boolean) ROLLOUT_ENABLED.get();
    }

    @Override
    public boolean isSupported() {
        return true;
    }

    static {
        ROLLOUT_ENABLED = new FlagsBuilder(MeasurementUris.forPackage("com.google.android.gms.measurement")).withVersion().booleanFlag("measurement.client.firebase_feature_rollout.v1.enable", true);
    }
}
