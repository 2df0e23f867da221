/*
 * Singleton EnumValidator accepting only 1 and 2; 0, 3 and negative values are invalid.
 */
package o;

final class FlagStateValidator implements EnumValidator {
    static final EnumValidator INSTANCE = new FlagStateValidator();

    @Override
    public final boolean isValid(int i) {
        return i == 1 || i == 2;
    }

    private FlagStateValidator() {
    }
}
