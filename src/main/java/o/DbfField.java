package o;

import java.io.IOException;
import java.nio.ByteBuffer;
import java.nio.CharBuffer;
import java.nio.charset.Charset;
import java.nio.charset.CharsetDecoder;
import java.nio.charset.CodingErrorAction;

/**
 * Wraps a DBF field.
 *
 */
public class DbfField {
  /** field name in ASCII characters */
  public StringBuffer name = new StringBuffer(11);

  /**
   * field type. This is represented on disk as a US ASCII character. This value
   * is the actual character.
   */
  public char type;
  /** offset from start of record */
  public int offset;
  /** length of field data in bytes */
  public int length;
  /** field decimal count in Binary, indicating where the decimal is */
  public int decimalCount;

  /**
   * Creates a new DBFField object.
   *
   * @param name  field name, max 11 characters
   * @param type  field type character
   * @param length field length, in bytes
   * @param decimalCount The number of decimal places
   */
  public DbfField(String name, char type, int length, int decimalCount) {
    this.name = new StringBuffer(name);
    // Truncates or pads with NUL chars to exactly 11, the size of the name slot on disk.
    this.name.setLength(11);
    this.type = type;
    this.length = length;
    this.decimalCount = decimalCount;
  }

  /**
   * Creates a new <code>DbfField</code> instance.
   *
   */
  public DbfField() {
  }

  @Override
  public String toString() {
    return name +" "+type+" "+length+"."+decimalCount;
  }

  public void read(int offset, RecordReader reader, Charset cs, boolean distortion) throws IOException {
    CharsetDecoder dec;
    byte[] nameBuf = new byte[11];

    // read 0 terminated name (ASCII chars)
    int strLen = -1, maxLen = -1;

    // All 11 bytes are read even after a terminator so the reader stays aligned on the descriptor.
    for(int i = 0; i < nameBuf.length; i++) {
      byte val = reader.readByte();

      // The name ends before the first NUL; later non-NUL bytes are stored but ignored, e.g.
      // "AB\0C" gives strLen 1 and the name "AB".
      if (val == 0) {
         if(strLen == -1)strLen = maxLen;
      } else {
       nameBuf[++maxLen] = val;
      }
    }
    // Without any NUL all stored bytes count; an all-NUL name gives strLen -1 and decodes as
    // empty.
    if(strLen == -1)strLen = maxLen;

    dec = cs.newDecoder();

    if(distortion) {
      // With distortion, malformed bytes are dropped instead of raising a
      // CharacterCodingException.
      dec.onMalformedInput(CodingErrorAction.IGNORE);
    }

    final CharBuffer nameCharBuf = dec.decode(ByteBuffer.wrap(nameBuf, 0, strLen+1));
    // Appends to the existing buffer, so read is meant for an instance created without a name.
    this.name.append(nameCharBuf.toString().trim());
    type = (char) reader.readUnsignedByte();
    // The offset within the record is supplied by the caller, not read from the descriptor.
    this.offset = offset;
    reader.skip(4);

    switch (type) {
      // types without decimal places
      case 'D':

      case 'c':
      case 'L':
      case 'G':
      case 'M':
        length = reader.readUnsignedByte();
        // The decimal byte is consumed but ignored; these types always get 0 decimals.
        reader.readUnsignedByte();
        decimalCount = 0;
        reader.skip(14);

        break;

      // types with decimal places
      case 'F':
      case 'f':

      case 'N':
      case 'n':
        length = reader.readUnsignedByte();
        decimalCount = reader.readUnsignedByte();
        reader.skip(14);

        break;

      case 'C':
        length = reader.readUnsignedByte();
        reader.readUnsignedByte();
        decimalCount = 0;
        reader.skip(14);

        break;

      // An unknown type keeps its length, so later fields start at the right offset; the
      // decimal count stays as it was.
      default:
        System.out.println("Help - wrong field type: " + type);
        length = reader.readUnsignedByte();
        reader.skip(15);
        break;
    }
  }
}
