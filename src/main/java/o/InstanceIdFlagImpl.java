/*
 * Supplies two instance-ID flags: one read from the measurement flag store with a default of
 * false, and one fixed answer.
 */
package o;

public final class InstanceIdFlagImpl implements InstanceIdFlagsApi {
    public static final FlagValue DISABLE_FIREBASE_INSTANCE_ID = new FlagFactory(FlagUris.forPackage("com.google.android.gms.measurement")).configure().createFlag("measurement.integration.disable_firebase_instance_id", false);

    @Override // o.InstanceIdFlagsApi
    public final boolean isFirebaseInstanceIdDisabled() {
        return ((Boolean) DISABLE_FIREBASE_INSTANCE_ID.get()).booleanValue();
    }

    /**
     * Returns true without consulting any stored flag.
     */
    @Override // o.InstanceIdFlagsApi
    public final boolean allowInstanceId() {
        return true;
    }
}
