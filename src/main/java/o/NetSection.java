/*
 * Maps record numbers to label text: readHeader loads the table position, end and power-of-two
 * record size, then readString scales a number by that size and resolves the stored label offset
 * through the given label section.
 */
package o;

class NetSection extends SubfileSection {
    private long tableOffset;
    private long tableEnd;
    private int recordSize;

    public NetSection(String name, String type, int offset, int blockSize, int startBlock, TileReader fh) {
        super(name, type, offset, blockSize, startBlock, fh);
    }

    @Override
    public void readHeader() {
        Cursor cursor = new Cursor();
        readBlockHeader(cursor);
        this.seekTo(this.startBlock + 0x15, cursor);
        this.tableOffset = this.readUnsignedInt(cursor);
        this.tableEnd = this.readUnsignedInt(cursor);
        // The header byte is an exponent: a value of 2 gives 4-byte records.
        this.recordSize = 1 << this.readByte(cursor);
    }

    public String readString(long szNum, Context3 context) {
        String ret = "!!!error!!!";
        long relative = szNum * this.recordSize;
        if(relative > this.tableEnd)
            return ret;
        Cursor cursor = new Cursor();
        this.seekTo(this.tableOffset + relative, cursor);
        return context.readLabel(this.readUnsigned24(cursor) & 0x3fffff);

    }

    @Override
    public void finish() {

    }
}
