package o;

final class ValueHolder {
    private final String value;

    public ValueHolder(String str) {
        value = str;
    }

    /**
     * A null holder throws NullPointerException here.
     */
    static String getValue(ValueHolder valueHolder) {
        return valueHolder.value;
    }
}
