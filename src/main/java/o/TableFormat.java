package o;

/**
 * Layout of a table file of fixed-size records: its header and the records read from it.
 */
public final class TableFormat
{
    private TableFormat() {
    }

    /**
     * Where the records of a table start, how long each one is and in which byte order its values stand.
     */
    public static class Header
    {
        public final boolean bigEndian;
        public final long offset;
        public final long entrySize;

        public Header(boolean bigEndian, long offset, long entrySize) {
            this.bigEndian = bigEndian;
            this.offset = offset;
            this.entrySize = entrySize;
        }
    }

    /**
     * One record of a table: up to four int values, set by the subclass that reads them.
     */
    public abstract static class Record
    {
        public int firstValue;
        public int secondValue;
        public int thirdValue;
        public int fourthValue;
    }
}
