package o;

/**
 * Stateless singleton; the private constructor means INSTANCE is the only object of this type.
 */
public final class ConstantsHolder {

    public static final ConstantsHolder INSTANCE = new ConstantsHolder();

    private ConstantsHolder() {
    }
}
