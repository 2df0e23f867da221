/*
 * Maps integer codes to transform kinds.
 */
package o;

public enum ArrayTransform {
    UNDEFINED(-1),
    POINT_TO_POINT(1),
    ROUND_TRIP(2);
    
    private int value;

    private ArrayTransform(int value) {
        this.value = value;
    }

    public int getValue() {
        return this.value;
    }

    /**
     * Linear search over the constants. For example, 2 gives ROUND_TRIP, while unknown codes such
     * as 0 or 3 give UNDEFINED, as does -1.
     */
    public static ArrayTransform fromValue(int code) {
        for (ArrayTransform transformType : values()) {
            if (transformType.getValue() == code) {
                return transformType;
            }
        }
        return UNDEFINED;
    }
}
