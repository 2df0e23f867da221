package o;

import java.io.BufferedOutputStream;
import java.io.FileOutputStream;
import java.math.BigDecimal;
import java.nio.charset.Charset;
import java.util.Calendar;
import java.util.Date;
import java.util.GregorianCalendar;
import java.util.List;

import lombok.SneakyThrows;

import org.geotools.dbffile.DbfFileException;
import app.Logger4;

/**
 * DBFWriter is used to write dbf file records in a block. Due to limitations of
 * dbf file format, the caller must know ahead of time records in the block. To
 * use, first create a DbfWriter, then call the following methods in sequence:
 * writeHeader, write[record]*, then close.
 */
public class DbfWriter {
  private DbfField[] fields;
  /**
   * Overwritten by writeHeader; writeRecord refuses to run before that anyway.
   */
  private int fieldCount = 1;
  private int recordLength = 0;
  private boolean headerWritten = false;
  private Charset cs = Charset.defaultCharset();

  private final LittleEndianWriter writer;

  /**
   * Creates a new DBFWriter object.
   *
   * @param filename The name of the file to open
   */
  @SneakyThrows
  public DbfWriter(String filename) {
    writer = new LittleEndianWriter(new BufferedOutputStream(new FileOutputStream(filename)));
  }

  /**
   * Writes the header of the file.
   *
   * @param fields     fields of the file
   * @param recordsDFW the number of (future) records in this file
   */
  @SneakyThrows
  public void writeHeader(List<DbfField> fields, int recordsDFW) {
    this.fields = new DbfField[fieldCount = fields.size()];

    for (int i = 0; i < fieldCount; ++i) {
      this.fields[i] = fields.get(i);
    }

    // The first header byte is the format version, followed by the last-update date as three
    // single bytes.
    writer.writeByte(3);

    Calendar date = new GregorianCalendar();
    date.setTime(new Date());

    // The year is stored as an offset from 1900 and Calendar.MONTH is zero-based, hence the +1.
    writer.writeByte(date.get(Calendar.YEAR) - 1900);
    writer.writeByte(date.get(Calendar.MONTH) + 1);
    writer.writeByte(date.get(Calendar.DAY_OF_MONTH));

    // Header length is 32 file-header bytes, 32 per field descriptor and 1 terminator, e.g. 3
    // fields give 96 + 32 + 1 = 129.
    int start = (fieldCount << 5) + 32 + 1;

    for (int i = 0; i < fieldCount; ++i) {
      recordLength += this.fields[i].length;
    }

    // One extra byte for the deletion flag that starts every record, e.g. fields of 10 and 5 bytes
    // give 16.
    recordLength += 1;

    // The record count goes into the header, so it must be known before any record is written.
    writer.writeInt(recordsDFW);
    writer.writeShort(start);
    writer.writeShort(recordLength);

    // Reserved zero bytes complete the 32-byte header: 1 + 3 + 4 + 2 + 2 + 20.
    for (int i = 0; i < 20; i++) {
      writer.writeByte((byte) 0x00);
    }

    for (int i = 0; i < fieldCount; ++i) {
      // Each descriptor is 11 + 1 + 4 + 1 + 1 + 14 = 32 bytes, matching the header length computed
      // above; names are padded to 11 chars by DbfField.
      writer.writeBytes(this.fields[i].name.toString().getBytes(cs.name()), 0, 11);
      writer.writeByte(this.fields[i].type);

      for (int j = 0; j < 4; j++) {
        writer.writeByte((byte) 0x00);
      }

      writer.writeByte(this.fields[i].length);
      writer.writeByte(this.fields[i].decimalCount);

      for (int j = 0; j < 14; j++) {
        writer.writeByte((byte) 0x00);
      }
    }

    // Terminates the field descriptors; this is the +1 in the header length.
    writer.writeByte((byte) 0x0d);
    headerWritten = true;
  }

  /**
   * write one record of data
   *
   * @param record : list of Objs to be written
   */
  @SneakyThrows
  public void writeRecord(List<java.lang.Object> record) {
    if (!headerWritten) {
      throw new DbfFileException("DbFW>Must write header before records");
    }

    if (record.size() != fieldCount) {
      throw new DbfFileException("DbFW>wrong number of fields " + record.size() + " expected " + fieldCount);
    }

    // A space as the deletion flag marks the record as active.
    writer.writeByte(' ');

    for (int i = 0; i < fieldCount; i++) {
      String dbfDataString;
      final java.lang.Object fieldValue = record.get(i);

      // The start position is kept so the bytes written for this field can be checked against its
      // declared length.
      int thisStart = writer.position();

      switch (fields[i].type) {
        // types written as text
        case 'C':
        case 'D':
        case 'c':
        case 'G':
        case 'M':

          StringBuilder dbfData;

          // Text values must be Strings; non-UTF charsets get them through TextEncoder first,
          // while UTF charsets take them unchanged.
          if(!cs.name().startsWith("UTF")) {
            dbfData = new StringBuilder(TextEncoder.INSTANCE.encode((String) fieldValue));
          } else { // write data in UTF, not in win
            dbfData = new StringBuilder((String) fieldValue);
          }


          // Padding counts chars, not bytes; the write below takes exactly length bytes from the
          // value's start, so longer text is truncated.
          while (dbfData.length() < fields[i].length) {
            dbfData.append(
              "                                                                                                                  ");
          }

          writer.writeBytes( dbfData.toString().getBytes(cs.name()), 0,  fields[i].length);
          break;

        // numeric types
        case 'N':
        case 'n':
          // Without decimals only Integer, Long and BigDecimal are formatted; any other type
          // yields an empty value.
          if (fields[i].decimalCount == 0) {
            if (fieldValue instanceof Integer) {
              dbfDataString = DbfFormatter.format((Integer) fieldValue, fields[i].length);
            } else if (fieldValue instanceof Long) {
              dbfDataString = DbfFormatter.formatNumber(fieldValue.toString(), 0, fields[i].length);
            } else if (fieldValue instanceof BigDecimal) {
              dbfDataString = DbfFormatter.formatNumber(fieldValue.toString(), 0, fields[i].length);
            } else {
              dbfDataString = "";
            }

            // A number too wide for the field is written as zero rather than spilling into the
            // next field.
            if (dbfDataString.length() > fields[i].length) {
              dbfDataString = DbfFormatter.format(0, fields[i].length);
            }

            writer.writeString(dbfDataString);
          } else {
            if (fieldValue instanceof java.lang.Double) {
              dbfDataString = DbfFormatter.formatNumber(fieldValue.toString(), fields[i].decimalCount, fields[i].length);
            } else if (fieldValue instanceof BigDecimal) {
              dbfDataString = DbfFormatter.formatNumber(fieldValue.toString(), fields[i].decimalCount, fields[i].length);
            } else {
              dbfDataString = "";
            }

            if (dbfDataString.length() > fields[i].length) {
              dbfDataString = DbfFormatter.formatNumber("0.0", fields[i].decimalCount, fields[i].length);
            }

            writer.writeString(dbfDataString);
          }

          break;

        // logical types
        case 'L':
        case 'l':
          // Null, empty or a single space is written as a blank logical; anything else becomes T
          // or F.
          if ((fieldValue == null) || fieldValue.equals("") || fieldValue.equals(" ")) {
            writer.writeString(" ");
          } else {
            boolean value = NumberParser.INSTANCE.parseBoolean(fieldValue);
            writer.writeString(value ? "T" : "F");
          }

          break;
        // floating point types
        case 'F':
        case 'f':
          // The value must be non-null, since its toString() is formatted directly.
          dbfDataString = DbfFormatter.formatNumber(fieldValue.toString(), fields[i].decimalCount, fields[i].length);
          writer.writeString(dbfDataString);
          break;
        default:
          break;
      }

      final long wrote = writer.position() - thisStart;

      // A length mismatch is only logged; the record is neither padded nor cut here.
      if (wrote != fields[i].length) {
        Logger4.w("Incorrect length of wrote attr. Val:" + wrote + " vs " + fields[i].length +
          ", obj: " + fieldValue + ", type: " + fields[i].type);
      }
    }
  }

  /**
   * Writes the end of file marker and closes output stream.
   */
  public void close() {
    // The end-of-file marker must follow the last record, so close comes after all writeRecord
    // calls.
    writer.writeByte(0x1A);

    writer.close();
  }

  /**
   * Change charset to other than default.
   * @param cs  new charset
   */
  public void setCharset(Charset cs) {
     // Call this before writeHeader, because field names and text values are encoded with this
     // charset.
     this.cs = cs;
  }
}
