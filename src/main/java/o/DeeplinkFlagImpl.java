/*
 * Reads the deeplink retrieval flag from the measurement flag store, where it is created with a
 * default of true.
 */
package o;

public final class DeeplinkFlagImpl implements DeeplinkFlagApi {
    public static final FlagValue RETRIEVE_DEEPLINK_FROM_BOW = new FlagFactory(FlagUris.forPackage("com.google.android.gms.measurement")).configure().createFlag("measurement.sdk.collection.retrieve_deeplink_from_bow_2", true);

    @Override // o.DeeplinkFlagApi
    public final boolean retrieveDeeplinkFromBow() {
        return ((Boolean) RETRIEVE_DEEPLINK_FROM_BOW.get()).booleanValue();
    }
}
