/*
 * Singleton EnumValidator that accepts a number only when ModeFlag.fromNumber maps it to a nonzero
 * result.
 */
package o;

final class ModeValidator implements EnumValidator {
    static final EnumValidator INSTANCE;

    private ModeValidator() {
    }

    @Override // o.EnumValidator
    public final boolean isValid(int number) {
        return ModeFlag.fromNumber(number) != 0;
    }

    static {
        INSTANCE = new ModeValidator();
    }
}
