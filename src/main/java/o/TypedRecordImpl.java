package o;

/**
 * A {@link TypedRecord} that holds its type, value and extra as given.
 */
final class TypedRecordImpl extends TypedRecord {

    private final int type;
    private final String value;
    private final String extra;

    TypedRecordImpl(int type, String value, String extra) {
        this.type = type;
        this.value = value;
        this.extra = extra;
    }

    @Override
    public String value() {
        return value;
    }

    @Override
    public int type() {
        return type;
    }

    @Override
    public String extra() {
        return extra;
    }
}
