/*
 * Resolves a FormatException for a message by asking the subclass's findException first and
 * falling back to FormatException.create when that returns null.
 */
package o;

public abstract class NotFoundException {
    public abstract FormatException findException(String message);

    public final FormatException getException(String message) {
        FormatException checkSum = findException(message);
        return checkSum == null ? FormatException.create(message) : checkSum;
    }

    /**
     * The returned variant never finds one, so its getException always creates a new
     * FormatException.
     */
    public static NotFoundException instance() {
        return new NotFoundException() {
            @Override
            public FormatException findException(String message) {
                return null;
            }
        };
    }
}
