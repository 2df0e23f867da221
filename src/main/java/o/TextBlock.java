/*
 * Serializes a list of text segments and an int offset through SerializableBase at version 0. The
 * list is written first and the offset second, and readObject reads them in that same order.
 * offset is -1 until data is read.
 */
package o;

import java.util.ArrayList;
import java.util.List;

public class TextBlock extends SerializableBase {

    private List<TextSegment> segments = new ArrayList<TextSegment>();

    private int offset = -1;

    @Override
    protected void readObject(final int version, final ByteReader objectReader) {
        segments = objectReader.readList(TextSegment.class);
        offset = objectReader.readInt();
    }

    @Override
    protected void writeObject(final ByteWriter objectWriter) {
        objectWriter.writeList(segments);
        objectWriter.writeInt(offset);
    }

    @Override
    protected int getVersion() {
        // Adding a field requires raising this value and reading the new field only for the newer
        // version, so data stored at version 0 still reads.
        return 0;
    }

}
