package o;

import java.util.ArrayList;
import java.util.List;

/**
 * Splits one line of a delimited file into its values (see {@link DelimitedLineReader}). Values
 * are separated by the separator and may be quoted; inside quotes the separator is text, and a
 * doubled quote or an escaped quote stands for the quote itself. A quoted value may run over
 * several lines: the parser is then pending and the next line continues that value.
 */
public class DelimitedLineParser {

    private final char separator;
    private final char quotechar;
    private final char escape;
    private final boolean strictQuotes;
    private final boolean ignoreLeadingWhiteSpace;

    /**
     * Start of a quoted value not closed on the previous line, or null.
     */
    private String pending;
    private boolean inField = false;

    /**
     * @param separator character between the values
     * @param quotechar character that quotes a value
     * @param escape character that escapes a quote (or itself) inside a quoted value
     * @param strictQuotes true to keep only the text inside the quotes of a value
     * @param ignoreLeadingWhiteSpace true to drop white space before a quoted value
     */
    public DelimitedLineParser(char separator, char quotechar, char escape, boolean strictQuotes,
                               boolean ignoreLeadingWhiteSpace) {
        this.separator = separator;
        this.quotechar = quotechar;
        this.escape = escape;
        this.strictQuotes = strictQuotes;
        this.ignoreLeadingWhiteSpace = ignoreLeadingWhiteSpace;
    }

    /**
     * @return true if the last parsed line ended inside a quoted value
     */
    public boolean isPending() {
        return pending != null;
    }

    /**
     * Values of the line; the value left open by the previous line is continued first.
     *
     * @param nextLine line to parse, null at the end of the input
     * @return values of the line, or null at the end of the input with nothing pending
     */
    public String[] parseLineMulti(String nextLine) {
        if (nextLine == null) {
            if (pending != null) {
                String value = pending;
                pending = null;
                return new String[]{value};
            }
            return null;
        }

        List<String> tokens = new ArrayList<>();
        StringBuilder sb = new StringBuilder(128);
        boolean inQuotes = false;
        if (pending != null) {
            sb.append(pending);
            pending = null;
            inQuotes = true;
        }
        for (int i = 0; i < nextLine.length(); i++) {
            char c = nextLine.charAt(i);
            if (c == escape && isNextCharacterEscapable(nextLine, inQuotes || inField, i)) {
                sb.append(nextLine.charAt(i + 1));
                i++;
            } else if (c == quotechar) {
                if (isNextCharacterEscapedQuote(nextLine, inQuotes || inField, i)) {
                    sb.append(nextLine.charAt(i + 1));
                    i++;
                } else {
                    inQuotes = !inQuotes;
                    // a quote in the middle of an unquoted value (a,b"c"d,e) is kept as text
                    if (!strictQuotes && i > 2
                            && nextLine.charAt(i - 1) != separator
                            && nextLine.length() > (i + 1)
                            && nextLine.charAt(i + 1) != separator) {
                        if (ignoreLeadingWhiteSpace && sb.length() > 0 && isAllWhiteSpace(sb)) {
                            sb.setLength(0);
                        } else {
                            sb.append(c);
                        }
                    }
                }
                inField = !inField;
            } else if (c == separator && !inQuotes) {
                tokens.add(sb.toString());
                sb.setLength(0);
                inField = false;
            } else if (!strictQuotes || inQuotes) {
                sb.append(c);
                inField = true;
            }
        }

        if (inQuotes) {
            // the quoted value goes on in the next line
            sb.append('\n');
            pending = sb.toString();
        } else {
            tokens.add(sb.toString());
        }
        return tokens.toArray(new String[0]);
    }

    private boolean isNextCharacterEscapedQuote(String nextLine, boolean inQuotes, int i) {
        return inQuotes && nextLine.length() > (i + 1) && nextLine.charAt(i + 1) == quotechar;
    }

    private boolean isNextCharacterEscapable(String nextLine, boolean inQuotes, int i) {
        return inQuotes && nextLine.length() > (i + 1)
                && (nextLine.charAt(i + 1) == quotechar || nextLine.charAt(i + 1) == escape);
    }

    private static boolean isAllWhiteSpace(CharSequence sb) {
        for (int i = 0; i < sb.length(); i++) {
            if (!Character.isWhitespace(sb.charAt(i))) {
                return false;
            }
        }
        return true;
    }
}
