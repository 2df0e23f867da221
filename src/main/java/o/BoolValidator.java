/*
 * Singleton EnumValidator that accepts a number only when FlagSource.fromNumber maps it to a
 * nonzero result.
 */
package o;

final class BoolValidator implements EnumValidator {
    static final EnumValidator INSTANCE;

    private BoolValidator() {
    }

    @Override // o.EnumValidator
    public final boolean isValid(int number) {
        return FlagSource.fromNumber(number) != 0;
    }

    static {
        INSTANCE = new BoolValidator();
    }
}
