package o;

public final class KeyValue {
    private final String value;
    private final String key;

    /**
     * Neither string is checked, so null values are stored as given.
     */
    public KeyValue(String str, String str2) {
        this.key = str;
        this.value = str2;
    }

    public final String getValue() {
        return this.value;
    }
}
