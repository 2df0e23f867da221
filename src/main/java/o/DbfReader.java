/*
 * Reads dBase-style table files: the constructor parses the fixed header and the field descriptors
 * from a sequential stream, and a separate random-access handle later fetches whole records by
 * index. Callers get a record's bytes with readRecord and then turn each field into a Java value
 * with parseValue, which relies on the offsets, lengths, types and decimal counts gathered in
 * initFields. Text values go through a per-reader cache so equal strings share one instance, and
 * date parsing may switch its pattern after a fallback succeeds. getCharset is a static helper
 * that picks the text encoding from a header byte before a reader is built.
 */
package o;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.RandomAccessFile;
import java.io.UnsupportedEncodingException;
import java.nio.charset.Charset;
import java.text.DateFormat;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.HashMap;
import java.util.Map;

public class DbfReader {
    public static final SimpleDateFormat DATE_FORMAT;
    int headerLength;
    public DbfField[] fields;
    int recordLength;
    boolean isNotDbase3;
    int recordCount;
    int lastUpdateYear;
    int lastUpdateMonth;
    int lastUpdateDay;
    int fieldCount;
    Map<String, String> stringCache;
    int version;
    int fileSize;
    public DbfInput input;
    private DateFormat dateFormat = DATE_FORMAT;
    private Charset charset;
    RandomAccessFile file;

    /**
     * The header is read through the stream and records through the RandomAccessFile, so both are
     * opened; if opening the second or reading the header fails, both are closed before the
     * exception is rethrown. fieldOption is only passed through to each field's read.
     */
    public DbfReader(String path, Charset charset, boolean fieldOption) throws IOException {
        Charset.defaultCharset();
        this.charset = charset;
        FileInputStream stream = new FileInputStream(path);
        DbfInput input = new DbfInput(stream);
        try {
            this.file = new RandomAccessFile(new File(path), "r");
            this.initFields(input, fieldOption);
        } catch (IOException e) {
            stream.close();
            if (this.file != null) {
                this.file.close();
            }
            throw e;
        }
    }

    public int getRecordCount() {
        return this.recordCount;
    }

    public int getFieldCount() {
        return this.fieldCount;
    }

    public String getFieldName(int index) {
        return this.fields[index].name.toString();
    }

    public int getFieldLength(int index) {
        return this.fields[index].length;
    }

    /**
     * Mirrors the conversions in parseValue: an 'N' field with no decimals yields Integer, other
     * numeric fields Double, 'D' a Date, and every other type a String.
     */
    public String getFieldType(int index) {
        switch (this.fields[index].type) {
            case 'D':
                return "DATE";
            case 'F':
                return "DOUBLE";
            case 'N':
                return this.fields[index].decimalCount != 0 ? "DOUBLE" : "INTEGER";
            default:
                return "STRING";
        }
    }

    /**
     * The HeaderReader is built only for its side effect of filling this reader's header fields,
     * and it must run first because fieldCount sizes the descriptor array.
     */
    private void initFields(DbfInput input, boolean fieldOption) throws IOException {
        new DbfReader.HeaderReader(input);
        this.stringCache = new HashMap<>();
        this.input = input;
        this.fields = new DbfField[this.fieldCount];

        // Field offsets within a record start at 1
        int offset = 1;
        // Descriptors are read in file order, so each field's offset is the running sum of earlier
        // lengths; with lengths 10 and 5 the fields start at 1 and 11.
        for (int i = 0; i < this.fieldCount; ++i) {
            this.fields[i] = new DbfField();
            this.fields[i].read(offset, this.input, this.charset, fieldOption);
            offset += this.fields[i].length;
        }

        // Consumes the one byte after the descriptors, the same byte the fieldCount formula
        // subtracts besides the 32-byte header block.
        input.skip(1);
    }

    /**
     * Records are fixed size and follow the header, so record n starts at headerLength +
     * recordLength * n; header 129, record length 20 and index 2 give byte 169. The index is not
     * checked against recordCount, and reading past the end makes readFully throw EOFException.
     */
    public byte[] readRecord(int index) throws IOException {
        this.file.seek((long) (this.headerLength + this.recordLength * index));
        byte[] record = new byte[this.recordLength];
        this.file.readFully(record);
        return record;
    }

    /**
     * Interprets one field of a record returned by readRecord, choosing the conversion by the
     * field's type letter.
     */
    public Object parseValue(byte[] record, int index) throws UnsupportedEncodingException, ParseException {
        int offset = this.fields[index].offset;
        int length = this.fields[index].length;
        int end = this.fields[index].length + offset;
        switch (this.fields[index].type) {
            case 'C':
                // Strip trailing blanks and NUL bytes
                for (; offset < end; --end) {
                    byte b = record[end - 1];
                    if (b != 32 && b != 0) {
                        break;
                    }
                }

                String text = new String(record, offset, end - offset, this.charset.name());
                // The cache maps each text to itself, so repeated values return the first
                // instance; it is never cleared and grows with the number of distinct texts read.
                String cachedText = this.stringCache.get(text);
                if (cachedText != null) {
                    return cachedText;
                }
                this.stringCache.put(text, text);
                return text;
            case 'D':
                // Date bytes are decoded with the platform default charset, not the reader's
                // charset.
                return this.parseDate(new String(record, offset, length));
            case 'F':
            case 'N':
                boolean isInteger;
                if (this.fields[index].decimalCount == 0 && this.fields[index].type == 'N') {
                    isInteger = true;
                } else {
                    isInteger = false;
                }

                // Number bytes are decoded with the default charset and trimmed, so a
                // right-aligned " 42" becomes "42".
                String number = (new String(record, offset, length)).trim();
                if (isInteger) {
                    try {
                        // A blank or non-numeric integer field yields 0, while a failing Double
                        // parse yields NaN, so a blank integer field reads as 0.
                        return new Integer(number);
                    } catch (NumberFormatException e) {
                        return 0;
                    }
                }

                try {
                    return new Double(number);
                } catch (NumberFormatException e) {
                    return Double.NaN;
                }
            default:
                // Other types keep their raw bytes untrimmed, decoded with the default charset,
                // and share the string cache.
                String value = new String(record, offset, length);
                String cachedValue = this.stringCache.get(value);
                if (cachedValue != null) {
                    return cachedValue;
                }
                this.stringCache.put(value, value);
                return value;
        }
    }

    /**
     * Closes the header stream and the record file; readRecord cannot be used afterwards.
     */
    public void close() throws IOException {
        this.input.close();
        this.file.close();
    }

    /**
     * Blank text means no date and gives null; all zeros map to the first day of year 1.
     */
    private Date parseDate(String text) throws ParseException {
        if (text.trim().length() == 0) {
            return null;
        } else if (text.equals("00000000")) {
            return DATE_FORMAT.parse("00010101");
        } else {
            try {
                // dateFormat starts as the shared lenient yyyyMMdd format and is replaced by
                // whichever fallback pattern last succeeded, so later fields try that pattern
                // first.
                return this.dateFormat.parse(text);
            } catch (ParseException e) {
                String[] patterns = new String[]{"yyyyMMdd", "yy/MM/dd"};

                for (int i = 0; i < patterns.length; ++i) {
                    SimpleDateFormat format = new SimpleDateFormat(patterns[i]);
                    format.setLenient(true);

                    try {
                        Date date = format.parse(text);
                        this.dateFormat = format;
                        return date;
                    } catch (ParseException ignored) {
                    }
                }

                // Returns null rather than throwing when no pattern fits.
                return null;
            }
        }
    }

    /**
     * Returns null when the byte has no mapping or the file cannot be read; the IOException is
     * handed to ErrorReporter instead of thrown.
     */
    public static Charset getCharset(String path) {
        try (RandomAccessFile file = new RandomAccessFile(new File(path), "r")) {
            // Byte 29 of the header (the language driver) identifies the code page
            file.seek(29L);
            int codePageId = file.readUnsignedByte();
            file.close();
            String name;
            // A byte of 3, for example, maps to "CP1252", which is then passed to CharsetResolver.
            if ((name = codePageName(codePageId)) != null) {
                return CharsetResolver.INSTANCE.resolve(name);
            }
        } catch (IOException e) {
            ErrorReporter.report(e, "getCharset()");
        }

        return null;
    }

    // Maps the header's code page byte to a "CPnnn" charset name
    private static String codePageName(int codePageId) {
        int codePage;

        // Each listed byte picks a code page number, formatted at the end as "CP" plus the number;
        // byte 87 returns "ISO-8859-1" directly, and any unlisted byte leaves -1 so the method
        // returns null.
        switch (codePageId) {
            case 1:
            case 11:
            case 13:
            case 15:
            case 17:
            case 21:
            case 24:
            case 25:
            case 27:
                codePage = 437;
                break;
            case 2:
            case 10:
            case 14:
            case 16:
            case 18:
            case 20:
            case 22:
            case 26:
            case 29:
            case 37:
            case 55:
                codePage = 850;
                break;
            case 3:
            case 88:
            case 89:
                codePage = 1252;
                break;
            case 4:
                codePage = 10000;
                break;
            case 8:
            case 23:
            case 102:
                codePage = 865;
                break;
            case 31:
            case 34:
            case 35:
            case 64:
            case 100:
            case 135:
                codePage = 852;
                break;
            case 28:
            case 108:
                codePage = 863;
                break;
            case 19:
            case 123:
                codePage = 932;
                break;
            case 36:
                codePage = 860;
                break;
            case 38:
            case 101:
                codePage = 866;
                break;
            case 77:
            case 122:
                codePage = 936;
                break;
            case 78:
            case 121:
                codePage = 949;
                break;
            case 79:
            case 120:
                codePage = 950;
                break;
            case 80:
            case 124:
                codePage = 874;
                break;
            case 87:
                return "ISO-8859-1";
            case 103:
                codePage = 861;
                break;
            case 104:
                codePage = 895;
                break;
            case 105:
                codePage = 620;
                break;
            case 106:
            case 134:
                codePage = 737;
                break;
            case 107:
            case 136:
                codePage = 857;
                break;
            case 150:
                codePage = 10007;
                break;
            case 151:
                codePage = 10029;
                break;
            case 200:
                codePage = 1250;
                break;
            case 201:
                codePage = 1251;
                break;
            case 202:
                codePage = 1254;
                break;
            case 203:
                codePage = 1253;
                break;
            case 204:
                codePage = 1257;
                break;
            default:
                codePage = -1;
        }

        return codePage != -1 ? String.format("CP%d", codePage) : null;
    }

    static {
        // The anonymous subclass sets leniency inside the static final's initializer, so
        // out-of-range parts such as a month of 13 roll over into the next year instead of
        // failing.
        DATE_FORMAT = new SimpleDateFormat("yyyyMMdd") {
            {
                this.setLenient(true);
            }
        };
    }

    /**
     * Inner class so it can write the enclosing reader's fields; it reads the 32-byte header block
     * in order.
     */
    class HeaderReader {
        public HeaderReader(DbfInput input) throws IOException {
            this.readHeader(input);
        }

        private void readHeader(DbfInput input) throws IOException {
            DbfReader.this.version = input.readByte();
            DbfReader.this.isNotDbase3 = DbfReader.this.version != 3;
            // The year byte counts from 1900.
            DbfReader.this.lastUpdateYear = input.readByte() + 1900;
            DbfReader.this.lastUpdateMonth = input.readByte();
            DbfReader.this.lastUpdateDay = input.readByte();
            DbfReader.this.recordCount = input.readInt();
            // The cast to char reads each 16-bit value as unsigned, so lengths above 32767 stay
            // positive.
            DbfReader.this.headerLength = (char) input.readShort();
            DbfReader.this.recordLength = (char) input.readShort();
            DbfReader.this.fileSize = DbfReader.this.recordLength * DbfReader.this.recordCount + DbfReader.this.headerLength + 1;
            // The header holds a 32-byte block, one 32-byte descriptor per field and one
            // terminating byte; headerLength 129 gives (129 - 33) / 32 = 3 fields.
            DbfReader.this.fieldCount = (DbfReader.this.headerLength - 32 - 1) / 32;
            // The 1+3+4+2+2 bytes read so far plus the 20 skipped complete the 32 bytes, leaving
            // the stream at the first descriptor.
            input.skip(20);
        }
    }
}
