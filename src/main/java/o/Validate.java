package o;

/**
 * Checks of arguments, failing with the caller's own message.
 */
public final class Validate {

    private Validate() {
    }

    /**
     * Throws an IllegalArgumentException with the message when the object is null.
     */
    public static void notNull(Object object, String message) {
        if (object == null) {
            throw new IllegalArgumentException(message);
        }
    }
}
