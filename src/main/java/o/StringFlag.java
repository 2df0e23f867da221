/*
 * FlagValue subtype for strings; parseValue returns its input unchanged, so stored values need no
 * conversion.
 */
package o;

final class StringFlag extends FlagValue {
    StringFlag(FlagsBuilder flags, String key, String defaultValue, boolean option) {
        super(flags, key, defaultValue, true, null);
    }

    @Override
    final Object parseValue(Object obj) {
        return obj;
    }
}
