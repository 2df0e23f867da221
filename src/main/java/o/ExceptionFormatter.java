package o;

import java.io.PrintWriter;
import java.io.StringWriter;

/**
 * Text of an exception for a message: its stack trace with the causes.
 */
public final class ExceptionFormatter {

    private ExceptionFormatter() {
    }

    /**
     * @return the stack trace of {@code throwable} as printed by printStackTrace
     */
    public static String describe(Throwable throwable) {
        StringWriter text = new StringWriter();
        throwable.printStackTrace(new PrintWriter(text, true));
        return text.toString();
    }
}
