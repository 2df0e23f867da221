/*
 * Lists the two consent kinds, each carrying the Bundle key it is read under. CONSENT_TYPES fixes
 * their order in the compact string.
 */
package o;

public enum ConsentType {
    AD_STORAGE("ad_storage"),
    ANALYTICS_STORAGE("analytics_storage");
    
    private static final ConsentType[] ALL_TYPES = {ConsentType.AD_STORAGE, ConsentType.ANALYTICS_STORAGE};
    public static final ConsentType[] CONSENT_TYPES = {ConsentType.AD_STORAGE, ConsentType.ANALYTICS_STORAGE};
    public final String value;

    ConsentType(String value) {
        this.value = value;
    }
}
