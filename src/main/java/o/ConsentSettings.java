/*
 * Holds one consent status per type (granted, denied or unset) in an EnumMap, and converts it to
 * and from a Bundle, a compact "G1" string and readable text. The map is only written in
 * constructors, so intersect and merge each build a new instance and combine two settings type by
 * type. equals and hashCode both go through statusCode, so a missing key and a null value count as
 * the same state. isAllowed treats an unset status as permissive, and hasNewDenial treats it as
 * not a denial.
 */
package o;

import android.os.Bundle;

import java.util.EnumMap;
import java.util.Iterator;

public final class ConsentSettings {
    /**
     * Both types are present with null values, so every status reads as unset.
     */
    public static final ConsentSettings EMPTY = new ConsentSettings(null, null);
    /**
     * Values are Boolean: TRUE is granted, FALSE is denied, and null or a missing key is unset.
     */
    private final EnumMap consents;

    /**
     * Copies the given entries into a fresh EnumMap, so later changes to the argument do not reach
     * this instance.
     */
    public ConsentSettings(EnumMap enumMap) {
        this.consents = new EnumMap(ConsentType.class);
        this.consents.putAll(enumMap);
    }

    public ConsentSettings(Boolean adStorage, Boolean analyticsStorage) {
        this.consents = new EnumMap(ConsentType.class);
        this.consents.put(ConsentType.AD_STORAGE, adStorage);
        this.consents.put(ConsentType.ANALYTICS_STORAGE, analyticsStorage);
    }

    /**
     * Reads one status character per CONSENT_TYPES entry. '1' grants, '0' denies, and '-' or any
     * other character leaves the type null. A null input, or a string too short to reach a type,
     * leaves that type out of the map. Example: "G10-" gives AD_STORAGE=FALSE and
     * ANALYTICS_STORAGE=null.
     */
    public static ConsentSettings fromString(String compact) {
        EnumMap enumMap = new EnumMap(ConsentType.class);
        if (compact != null) {
            for (int i = 0; i < ConsentType.CONSENT_TYPES.length; i++) {
                ConsentType consentType = ConsentType.CONSENT_TYPES[i];
                // status characters follow the two-character "G1" prefix
                int charIndex = i + 2;
                if (charIndex < compact.length()) {
                    char statusChar = compact.charAt(charIndex);
                    Boolean status = null;
                    if (statusChar != '-') {
                        if (statusChar == '0') {
                            status = Boolean.FALSE;
                        } else if (statusChar == '1') {
                            status = Boolean.TRUE;
                        }
                    }
                    enumMap.put(consentType, status);
                }
            }
        }
        return new ConsentSettings(enumMap);
    }

    /**
     * Only the exact lowercase strings "granted" and "denied" map to a status; anything else,
     * including null, is unset.
     */
    private static Boolean parseStatus(String status) {
        if (status == null) {
            return null;
        }
        if (status.equals("granted")) {
            return Boolean.TRUE;
        }
        if (status.equals("denied")) {
            return Boolean.FALSE;
        }
        return null;
    }

    public static boolean lessOrEqual(int first, int second) {
        return first <= second;
    }

    /**
     * Encodes null as 0, TRUE as 1 and FALSE as 2, giving equals and hashCode one distinct integer
     * per state.
     */
    static final int statusCode(Boolean status) {
        if (status == null) {
            return 0;
        }
        return status.booleanValue() ? 1 : 2;
    }

    /**
     * Looks up each type under its value key; a null bundle returns the shared EMPTY instance.
     */
    public static ConsentSettings fromBundle(Bundle bundle) {
        if (bundle == null) {
            return EMPTY;
        }
        EnumMap enumMap = new EnumMap(ConsentType.class);
        for (ConsentType consentType : ConsentType.values()) {
            enumMap.put(consentType, parseStatus(bundle.getString(consentType.value)));
        }
        return new ConsentSettings(enumMap);
    }

    public final Boolean getAdStorage() {
        return (Boolean) this.consents.get(ConsentType.AD_STORAGE);
    }

    public final Boolean getAnalyticsStorage() {
        return (Boolean) this.consents.get(ConsentType.ANALYTICS_STORAGE);
    }

    /**
     * Combines type by type. If either side is unset, the other side's value is kept; otherwise
     * the result grants only when both grant. Example: TRUE with FALSE gives FALSE, null with TRUE
     * gives TRUE, and null with null stays null.
     */
    public final ConsentSettings intersect(ConsentSettings consentSettings) {
        EnumMap enumMap = new EnumMap(ConsentType.class);
        for (ConsentType consentType : ConsentType.values()) {
            Boolean own = (Boolean) this.consents.get(consentType);
            Boolean other = (Boolean) consentSettings.consents.get(consentType);
            if (own == null) {
                own = other;
            } else if (other != null) {
                own = Boolean.valueOf(own.booleanValue() && other.booleanValue());
            }
            enumMap.put(consentType, own);
        }
        return new ConsentSettings(enumMap);
    }

    /**
     * Keeps this instance's status wherever it is set and fills only unset types from the
     * argument, so the receiver takes priority.
     */
    public final ConsentSettings merge(ConsentSettings consentSettings) {
        EnumMap enumMap = new EnumMap(ConsentType.class);
        for (ConsentType consentType : ConsentType.values()) {
            Boolean status = (Boolean) this.consents.get(consentType);
            if (status == null) {
                status = (Boolean) consentSettings.consents.get(consentType);
            }
            enumMap.put(consentType, status);
        }
        return new ConsentSettings(enumMap);
    }

    /**
     * Checks every type that has a key in this map, including keys stored with a null value.
     */
    public final boolean hasAnyNewDenial(ConsentSettings consentSettings) {
        return hasNewDenial(consentSettings, (ConsentType[]) this.consents.keySet().toArray(new ConsentType[0]));
    }

    /**
     * Returns true as soon as a listed type is denied here but granted or unset in the argument;
     * the check compares by reference against Boolean.FALSE. Example: FALSE here with null there
     * gives true, while FALSE on both sides gives false.
     */
    public final boolean hasNewDenial(ConsentSettings consentSettings, ConsentType... consentTypes) {
        for (ConsentType consentType : consentTypes) {
            Boolean own = (Boolean) this.consents.get(consentType);
            Boolean other = (Boolean) consentSettings.consents.get(consentType);
            if (own == Boolean.FALSE && other != Boolean.FALSE) {
                return true;
            }
        }
        return false;
    }

    /**
     * Unset counts as allowed, so only an explicit FALSE returns false.
     */
    public final boolean isAllowed(ConsentType consentType) {
        Boolean status = (Boolean) this.consents.get(consentType);
        return status == null || status.booleanValue();
    }

    @Override
    public final boolean equals(java.lang.Object obj) {
        if (!(obj instanceof ConsentSettings)) {
            return false;
        }
        ConsentSettings consentSettings = (ConsentSettings) obj;
        for (ConsentType consentType : ConsentType.values()) {
            if (statusCode((Boolean) this.consents.get(consentType)) != statusCode((Boolean) consentSettings.consents.get(consentType))) {
                return false;
            }
        }
        return true;
    }

    /**
     * Folds the status codes in enum order, starting at 17 and multiplying by 31 each step. With
     * both types unset it yields 17*31*31 = 16337.
     */
    @Override
    public final int hashCode() {
        int hash = 17;
        for (ConsentType consentType : ConsentType.values()) {
            hash = (hash * 31) + statusCode((Boolean) this.consents.get(consentType));
        }
        return hash;
    }

    /**
     * Example output: "settings: AD_STORAGE=granted, ANALYTICS_STORAGE=uninitialized".
     */
    @Override
    public final String toString() {
        StringBuilder sb = new StringBuilder("settings: ");
        ConsentType[] values = ConsentType.values();
        int length = values.length;
        for (int i = 0; i < length; i++) {
            ConsentType consentType = values[i];
            if (i != 0) {
                sb.append(", ");
            }
            sb.append(consentType.name());
            sb.append("=");
            Boolean status = (Boolean) this.consents.get(consentType);
            if (status == null) {
                sb.append("uninitialized");
            } else {
                sb.append(true != status.booleanValue() ? "denied" : "granted");
            }
        }
        return sb.toString();
    }

    /**
     * Writes the "G1" prefix and then one character per CONSENT_TYPES entry, the form fromString
     * reads back. Example: AD_STORAGE=TRUE with ANALYTICS_STORAGE unset gives "G11-".
     */
    public final String toCompactString() {
        StringBuilder sb = new StringBuilder("G1");
        for (ConsentType consentType : ConsentType.CONSENT_TYPES) {
            Boolean status = (Boolean) this.consents.get(consentType);
            sb.append(status == null ? '-' : status.booleanValue() ? '1' : '0');
        }
        return sb.toString();
    }
}
