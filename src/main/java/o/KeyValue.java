/*
 * Holds a key and a value, both fixed by the constructor; only the value can be read back.
 */
package o;

public final class KeyValue {
    private final String value;
    private final String key;

    public KeyValue(String key, String value) {
        this.key = key;
        this.value = value;
    }

    public final String getValue() {
        return this.value;
    }
}
