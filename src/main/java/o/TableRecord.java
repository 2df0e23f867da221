/*
 * Reads four consecutive 4-byte ints from one fixed-size table record, reusing one buffer set to
 * the header's byte order.
 */
package o;

import java.io.IOException;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;

import o.TableFormat.Header;
import o.TableFormat.Record;

/**
 * Record made of four int values read at the record offset.
 */
public class TableRecord extends Record
{
    public TableRecord(TableReader reader, Header header, long rid) throws IOException {
        // we read int
        final ByteBuffer intBuf = ByteBuffer.allocate(4);
        intBuf.order(header.bigEndian ? ByteOrder.BIG_ENDIAN : ByteOrder.LITTLE_ENDIAN);

        // For example, offset 64, entry size 16 and rid 3 give 64 + 48 = 112.
        final long recOffset = header.offset + rid * header.entrySize;
        firstValue = reader.readIntAt(intBuf, recOffset);
        secondValue = reader.readIntAt(intBuf, recOffset + 4);
        thirdValue = reader.readIntAt(intBuf, recOffset + 8);
        fourthValue = reader.readIntAt(intBuf, recOffset + 12);
    }
}
