package o;

public enum ArrayTransform {
    UNDEFINED(-1),
    POINT_TO_POINT(1),
    ROUND_TRIP(2);
    
    private int value;

    private ArrayTransform(int i) {
        this.value = i;
    }

    public int getValue() {
        return this.value;
    }

    /**
     * Linear search by code. Unknown codes, and -1 itself, map to UNDEFINED.
     */
    public static ArrayTransform fromValue(int i) {
        for (ArrayTransform transformType : values()) {
            if (transformType.getValue() == i) {
                return transformType;
            }
        }
        return UNDEFINED;
    }
}
