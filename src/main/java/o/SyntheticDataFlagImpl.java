/*
 * Reads the synthetic-data mitigation flag from the measurement flag store, where it is created
 * with a default of false.
 */
package o;

public final class SyntheticDataFlagImpl implements SyntheticDataFlagReader {
    public static final FlagValue SYNTHETIC_DATA_MITIGATION = new FlagFactory(FlagUris.forPackage("com.google.android.gms.measurement")).configure().createFlag("measurement.collection.synthetic_data_mitigation", false);

    @Override // o.SyntheticDataFlagReader
    public final boolean isSyntheticDataMitigationEnabled() {
        return ((Boolean) SYNTHETIC_DATA_MITIGATION.get()).booleanValue();
    }
}
