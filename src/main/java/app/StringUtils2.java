package app;

import java.util.StringTokenizer;

/**
 * Text helpers.
 */
public final class StringUtils2 {

    private StringUtils2() {
    }

    /** Parts of [text] between any of the [delimiters] characters; empty parts are dropped. */
    public static String[] split(String text, String delimiters) {
        StringTokenizer tokens = new StringTokenizer(text, delimiters);
        String[] parts = new String[tokens.countTokens()];
        for (int i = 0; i < parts.length; i++) {
            parts[i] = tokens.nextToken();
        }
        return parts;
    }
}
