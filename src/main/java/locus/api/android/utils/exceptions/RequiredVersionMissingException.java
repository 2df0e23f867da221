package locus.api.android.utils.exceptions;

/**
 * Thrown by the Locus API calls when the app that is asked lacks the version the call needs.
 */
public class RequiredVersionMissingException extends Exception {

    public RequiredVersionMissingException(String message) {
        super(message);
    }
}
