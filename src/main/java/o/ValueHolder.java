/*
 * Wraps one immutable string, readable only through the static getValue accessor.
 */
package o;

final class ValueHolder {
    private final String value;

    public ValueHolder(String value) {
        this.value = value;
    }

    static String getValue(ValueHolder valueHolder) {
        return valueHolder.value;
    }
}
