/*
 * Reads the update-with-analytics-fix flag from the measurement flag store, where it is created
 * with a default of false.
 */
package o;

public final class CollectionFlagImpl implements CollectionFlagApi {
    public static final FlagValue UPDATE_WITH_ANALYTICS_FIX = new FlagFactory(FlagUris.forPackage("com.google.android.gms.measurement")).configure().createFlag("measurement.collection.service.update_with_analytics_fix", false);

    @Override // o.CollectionFlagApi
    public final boolean isUpdateWithAnalyticsFix() {
        return ((Boolean) UPDATE_WITH_ANALYTICS_FIX.get()).booleanValue();
    }
}
