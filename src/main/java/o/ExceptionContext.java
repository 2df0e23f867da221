package o;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

/**
 * Helper ~ class to be used in Exceptions to provide additional context.
 * <p>
 * This class provides basic formatting capabilities.
 */
public class ExceptionContext implements ContextFormatter, Serializable {
    /** List of entries in given Context. */
    private final List<Map.Entry<String, java.lang.Object>> entries = new ArrayList<>();

    /**
     * Public API ~ allow to format current object context.
     *
     * @param input Message to which the context of current exception is appended.
     * @return Message which included context of the exception.
     */
    @Override
    public String format(final String input) {
        // Initial capacity is only a hint; longer contexts grow the buffer.
        final StringBuilder sb = new StringBuilder(256);

        if (input != null) {
            sb.append(input);
        }

        // With no entries the result is just the input, or an empty string when the input is null.
        if (!entries.isEmpty()) {
            // The newline only separates the context from a non-empty message.
            if (sb.length() > 0) {
                sb.append('\n');
            }

            sb.append("Exception Context:\n");
            int index = 0;
            for (final Map.Entry<String, java.lang.Object> kv : entries) {
                sb.append("\t[");
                // Pre-increment numbers entries from 1.
                sb.append(++index);
                sb.append(':');

                sb.append(kv.getKey());
                sb.append("=");
                final java.lang.Object value = kv.getValue();
                // A value whose toString() throws must not abort formatting, so the exception is
                // described in place of the value.
                try {
                    final String strVal = value == null ? "null" : value.toString();
                    sb.append(strVal);
                } catch (final java.lang.Exception ex) {
                    sb.append("Exception thrown on toString(): ").append(ExceptionFormatter.describe(ex));
                }

                sb.append("]\n");
            }
            sb.append("---------------------------------");
        }

        return sb.toString();
    }
}
