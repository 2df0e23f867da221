/*
 * Maps numeric subscription codes to named states and back. fromCode scans all constants and
 * returns UNDEFINED for any code that no constant carries.
 */
package o;

/**
 * The enum represents possible subscription states together with their numeric codes
 */
public enum SubscriptionStatus {
    UNDEFINED(-1),
    ACTIVE(2),
    CANCELED(3),
    ON_HOLD(5),
    IN_GRACE_PERIOD(6),
    PAUSED(10),
    PAUSE_SCHEDULE_CHANGED(11),
    REVOKED(12),
    EXPIRED(13);

    private int code;

    /**
     * Linear search over values(): for example, 13 gives EXPIRED, while 4 matches no constant and
     * yields UNDEFINED.
     */
    public static SubscriptionStatus fromCode(int code) {
        for (SubscriptionStatus obj: SubscriptionStatus.values()) {
            if (obj.getCode() == code) {
                return obj;
            }
        }
        return UNDEFINED;
    }

    private SubscriptionStatus(int rawCode) {
        code = rawCode;
    }

    public int getCode() {
        return code;
    }
}
