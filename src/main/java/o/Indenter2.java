package o;

/**
 * Indenter that writes a line separator followed by the indentation for the given level.
 */
public class Indenter2 extends IndentingPrinter.BaseIndenter {
    public final static String NEWLINE;
    public final static Indenter2 DEFAULT;

    static {
        // use the system line separator when available
        String lf = "\n";
        try {
            // getProperty can throw under a security manager, and then "\n" is kept.
            lf = System.getProperty("line.separator");
        } catch (Throwable t) {
        }
        NEWLINE = lf;
        DEFAULT = new Indenter2("  ", NEWLINE);
    }

    public Indenter2() {
        this("  ", NEWLINE);
    }

    /**
     * @param indent      String used for indentation
     * @param newLineChar String used for line separation (linefeed)
     */
    public Indenter2(String indent, String newLineChar) {
        unitLength = indent.length();
        // Holds 16 copies of the indent; for "  " that is 32 chars, enough for levels up to 16 in
        // one write.
        indentChars = new char[indent.length() << 4];
        int offset = 0;
        for (int i = 0; i < 16; ++i) {
            indent.getChars(0, indent.length(), indentChars, offset);
            offset += indent.length();
        }
        newline = newLineChar;
    }

    @Override
    public void writeIndentation(TextGenerator jg, int level) {
        jg.read(newline);
        if (level > 0) { // level 0 doesn't get indented
            int keep = level * unitLength;
            // Deeper levels are written in full-buffer chunks, then the remainder. Level 20 with a
            // 2-char indent is 40 chars: one 32-char chunk, then 8.
            while (keep > indentChars.length) {
                jg.writeRaw(indentChars, 0, indentChars.length);
                keep -= indentChars.length;
            }
            jg.writeRaw(indentChars, 0, keep);
        }
    }

    @Override
    public boolean write() {
        return false;
    }

    private final int unitLength;
    private final char[] indentChars;
    private final String newline;
}
