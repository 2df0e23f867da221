/*
 * Shared singleton ValueResolver whose resolve ignores both arguments and always returns null.
 */
package o;

public final class NullResolver implements ValueResolver {
    public static final NullResolver INSTANCE = new NullResolver();

    private NullResolver() {
    }

    @Override
    public final String resolve(String str, String str2) {
        return null;
    }
}
