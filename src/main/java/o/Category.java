package o;

/**
 * Category of a store provider record ({@link PullProvider}), stored as its byte id; ids must stay
 * stable for stored data to read back.
 */
public enum Category {
    UNDEFINED((byte) 0);

    private final byte id;

    Category(byte id) {
        this.id = id;
    }

    public byte getId() {
        return id;
    }

    /**
     * An unknown id maps to UNDEFINED instead of failing.
     */
    public static Category fromId(byte id) {
        for (Category category : values()) {
            if (category.id == id) {
                return category;
            }
        }
        return UNDEFINED;
    }
}
