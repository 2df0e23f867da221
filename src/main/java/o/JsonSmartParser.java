/*
 * Parses JSON from a String or a byte array through two parsers. Each parser is created on the
 * first call for its input kind and reused for later calls. The buffer size is fixed when the
 * instance is built.
 */
package o;

import net.minidev.json.parser.ParseException;

public class JsonSmartParser
{
    /**
     * Set once in the static block below; the no-argument constructor copies it.
     */
    public static int DEFAULT_BUFFER_SIZE;
    private StringJsonParser stringParser;
    private ByteArrayJsonParser byteParser;
    private final int bufferSize;
    
    private StringJsonParser stringParser() {
        if (this.stringParser == null) {
            this.stringParser = new StringJsonParser(this.bufferSize);
        }
        return this.stringParser;
    }
    
    private ByteArrayJsonParser byteParser() {
        if (this.byteParser == null) {
            this.byteParser = new ByteArrayJsonParser(this.bufferSize);
        }
        return this.byteParser;
    }
    
    public JsonSmartParser() {
        this.bufferSize = JsonSmartParser.DEFAULT_BUFFER_SIZE;
    }
    
    public JsonSmartParser(final int bufferSize) {
        this.bufferSize = bufferSize;
    }
    
    public Object parse(final byte[] array) throws ParseException {
        return this.byteParser().parse(array);
    }
    
    public Object parse(final String s) throws ParseException {
        return this.stringParser().parse(s);
    }
    
    static {
        // The size is 4032 when the JSON_SMART_SIMPLE system property exists with any value, and
        // -1 otherwise.
        JsonSmartParser.DEFAULT_BUFFER_SIZE = ((System.getProperty("JSON_SMART_SIMPLE") != null) ? 4032 : -1);
    }
}
