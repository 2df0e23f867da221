/*
 * Reads delimited text through a BufferedReader and turns each record into a String array with a
 * DelimitedLineParser. readNext keeps pulling lines while the parser reports a pending value, so
 * one record can span several physical lines. The first call to nextLine discards a fixed number
 * of leading lines once. hasNext becomes false at end of input, which ends readAll, and close
 * closes the wrapped reader.
 */
package o;

import java.io.BufferedReader;
import java.io.Closeable;
import java.io.IOException;
import java.io.Reader;
import java.util.ArrayList;
import java.util.List;

public class DelimitedLineReader implements Closeable {

    private final BufferedReader reader;
    private boolean hasNext = true;
    private final DelimitedLineParser parser;
    /**
     * Count of leading lines discarded once, before the first record; 0 in the shorter
     * constructors.
     */
    private final int linesToSkip;
    private boolean headerSkipped;

    public DelimitedLineReader(Reader reader, char separator, char quotechar, char escapechar, int line,
                               boolean strictQuotes, boolean ignoreLeadingWhiteSpace) {
        this.reader = new BufferedReader(reader);
        this.parser = new DelimitedLineParser(separator, quotechar, escapechar, strictQuotes, ignoreLeadingWhiteSpace);
        this.linesToSkip = line;
    }

    public DelimitedLineReader(Reader reader, char separator, char quotechar) {
        // Defaults are a backslash escape, no skipped lines and strictQuotes off, and the next
        // constructor then turns ignoreLeadingWhiteSpace on.
        this(reader, separator, quotechar, '\\', 0,
                false);
    }

    public DelimitedLineReader(Reader reader, char separator, char quotechar, char escapechar,
                               int line, boolean strictQuotes) {
        this(reader, separator, quotechar, escapechar, line, strictQuotes, true);
    }

    public List<String[]> readAll() {
        List<String[]> allElements = new ArrayList<String[]>();
        // Runs until nextLine reaches end of input; null records, such as the one returned at the
        // very end, are left out.
        while (hasNext) {
            String[] nextLineAsTokens = readNext();
            if (null != nextLineAsTokens) {
                allElements.add(nextLineAsTokens);
            }
        }
        return allElements;
    }

    public String[] readNext() {
        String[] result = null;
        // Lines are read while parser.isPending() reports an unfinished value, and their tokens are
        // concatenated into one record; a line yielding no tokens adds nothing.
        do {
            String nextLine = nextLine();
            if (!hasNext) {
                // At end of input the tokens gathered so far are returned, or null if there are
                // none, even when a quoted value was still pending.
                return result;
            }
            String[] r = parser.parseLineMulti(nextLine);
            if (r.length > 0) {
                if (result == null) {
                    result = r;
                } else {
                    // a quoted value spans several lines, so append the tokens of this line
                    String[] t = new String[result.length + r.length];
                    System.arraycopy(result, 0, t, 0, result.length);
                    System.arraycopy(r, 0, t, result.length, r.length);
                    result = t;
                }
            }
        } while (parser.isPending());
        return result;
    }

    private String nextLine() {
        try {
            // Skipping happens here, so the constructor never reads; headerSkipped limits it to
            // one pass.
            if(!headerSkipped) {
                for(int i = 0; i < linesToSkip; ++i) {
                    reader.readLine();
                }
                headerSkipped = true;
            }

            String nextLine = reader.readLine();
            if (nextLine == null) hasNext = false;
            return hasNext ? nextLine : null;
         } catch (Throwable e) {
            // Any failure, including an IOException from readLine, leaves as an undeclared
            // exception, so readNext and readAll need no throws clause.
            throw rethrow(e);
        }
    }

    @Override
    public void close() throws IOException {
        reader.close();
    }

    // rethrows a checked exception without declaring it
    private static <T extends Throwable> RuntimeException rethrow(Throwable thrown) throws T {
        throw (T) thrown;
    }
}
