/*
 * Parses JSON from a UTF-8 byte array by supplying the byte-level primitives that JsonParserBase
 * drives. The parse overloads store the array and its length, then hand control to parseValue,
 * which moves through the input with advance, nextChar and advanceOrThrow and cuts strings with
 * setStringValue or trimAndSetString. Each parse call replaces the stored array, so an instance
 * holds only the input of its latest call.
 */
package o;

import java.nio.charset.StandardCharsets;

import net.minidev.json.parser.ParseException;

class ByteArrayJsonParser extends JsonParserBase
{
    /**
     * Input of the current parse call; every read and string cut below indexes into it.
     */
    private byte[] bytes;
    
    public ByteArrayJsonParser(final int bufferSize) {
        super(bufferSize);
    }
    
    public Object parse(final byte[] array) throws ParseException {
        return this.parse(array, JsonUtil.DEFAULT_MAPPER.OBJECT);
    }
    
    public <T> T parse(final byte[] bytes, final Mapper<T> mapper) throws ParseException {
        // The array, mapper and length must all be set before parseValue runs, because the reading
        // methods below use them.
        this.mMapper = mapper.baseMapper;
        this.bytes = bytes;
        this.length = bytes.length;
        return this.parseValue(mapper);
    }
    
    @Override
    protected void setStringValue(final int start, final int end) {
        this.stringValue = new String(this.bytes, start, end - start, StandardCharsets.UTF_8);
    }
    
    @Override
    protected void trimAndSetString(int start, int end) {
        final byte[] bytes = this.bytes;
        // Java bytes are signed, so this test compares each byte's signed value with 32, the space
        // character.
        while (start < end && bytes[start] <= 32) {
            ++start;
        }
        while (start < end && bytes[end - 1] <= 32) {
            --end;
        }
        this.stringValue = new String(this.bytes, start, end - start, StandardCharsets.UTF_8);
    }
    
    @Override
    protected int indexOf(final char c, int i) {
        while (i < this.length) {
            // The char is narrowed to a byte and compared with the raw bytes, so for example ','
            // (44) matches byte 44.
            if (this.bytes[i] == (byte)c) {
                return i;
            }
            ++i;
        }
        return -1;
    }
    
    @Override
    protected void advance() {
        if (++this.position >= this.length) {
            // '\u001a' marks the end of input
            this.currentChar = '\u001a';
            return;
        }
        // A byte above 127 is negative, and the cast sign-extends it, so 0xC3 becomes the char
        // 0xFFC3.
        this.currentChar = (char)this.bytes[this.position];
    }
    
    @Override
    protected void nextChar() {
        if (++this.position >= this.length) {
            this.currentChar = '\u001a';
            return;
        }
        this.currentChar = (char)this.bytes[this.position];
    }
    
    @Override
    protected void advanceOrThrow() throws ParseException {
        if (++this.position >= this.length) {
            this.currentChar = '\u001a';
            // The reported offset is position minus one, the index just past the last byte.
            throw new ParseException(this.position - 1, 3, "EOF");
        }
        this.currentChar = (char)this.bytes[this.position];
    }
}
