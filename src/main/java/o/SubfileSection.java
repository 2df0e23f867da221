/*
 * Base for sections of a tiled map subfile, created by type code through create. Reads go through
 * a Cursor that holds one block of bytes: seekTo splits a position into block and index, loading
 * the block only when it changes, and readByte advances across block ends. Multi-byte reads are
 * little-endian and build on readByte. Subclasses call readBlockHeader from readHeader to fill
 * entryCount and reject locked data.
 */
package o;

import java.io.IOException;

public abstract class SubfileSection {


    protected int entryCount;
    protected TileReader reader;
    private final int offset;
    private final long blockSize;

    private final String type;
    private final String name;
    protected int startBlock;

    public TileReader getReader() {
        return reader;
    }

    public SubfileSection(String name, String type, int offset, int blockSize, int numBlocks, TileReader fh) {
        super();
        this.name = name;
        this.type = type;
        this.offset = offset;
        this.blockSize = blockSize;
        this.reader = fh;
        this.startBlock = numBlocks;

    }

    /**
     * Type codes are matched case-insensitively; any unknown code yields a StubDecoder rather than
     * null.
     */
    public static SubfileSection create(String name, String type, int offset, int blockSize, int numBlocks, TileReader fh) {
        if(type.equalsIgnoreCase("LBL")) {
            return new Context3(name, type, offset, blockSize, numBlocks, fh);
        } else if(type.equalsIgnoreCase("TRE")) {
            return new TreeDecoder(name, type, offset, blockSize, numBlocks, fh);
        } else if(type.equalsIgnoreCase("RGN")) {
            return new Header2(name, type, offset, blockSize, numBlocks, fh);
        } else if(type.equalsIgnoreCase("NET")) {
            return new NetSection(name, type, offset, blockSize, numBlocks, fh);
        } else {
            return new StubDecoder(name, type, offset, blockSize, numBlocks, fh);
        }
    }

    public void setBaseBlock(int baseBlock, int offsetBlock) {
        // baseBlock is added to every block index read from the reader; offsetBlock is not used
        this.baseBlock = baseBlock;
    }

    /**
     * Stays 0 until setBaseBlock is called, so block reads start at the reader's origin.
     */
    private int baseBlock;

    /**
     * Expects startBlock to hold the section's header position; the IOException is rethrown
     * unchecked so callers need no throws clause.
     */
    protected void readBlockHeader(Cursor cursor) {
        try {
            this.seekTo( this.startBlock,cursor);
            this.entryCount = this.readUnsignedShort(cursor);
            //0x0d is lock byte
            this.seekTo(this.startBlock + 0x0d,cursor);
            boolean isLocked = this.readByte(cursor) != 0;
            if(isLocked) {
                throw new IOException("Locked map, not supported!");
            }

        } catch(Throwable e) {
            throw sneakyThrow(e);
        }

    }

    public abstract void readHeader();


    public abstract void finish();

    public void seekTo(long offset, Cursor cursor) {
        cursor.position = offset;
        // Example: with blockSize 512, offset 1300 gives block 2 and index 276; a fresh Cursor has
        // block -1, so its first seek always loads.
        int block = (int)(cursor.position / blockSize);
        if(cursor.block != block) {
            cursor.block = block;
            //use block
            cursor.data = reader.readTile((long)(cursor.block +baseBlock)* blockSize, blockSize);

        }
        cursor.setIndex((int)(cursor.position % blockSize));
    }

    public long getPosition(Cursor cursor) {
        return (long) cursor.position;
    }

    public int readByte(Cursor cursor) {
        // The Cursor must have been positioned by seekTo first, since its data starts null.
        byte b = (byte)(cursor.data[cursor.nextIndex()]);

        cursor.position++;
        // When the index reaches the block end, reseeking at the new position loads the next block
        // before the following read.
        if(cursor.getIndex() >= blockSize) {
            this.seekTo(cursor.position, cursor);
        }
        return (b & 0xff);
    }


    public int readUnsignedShort(Cursor cursor) {
        return readByte(cursor) + (readByte(cursor) << 8);
    }

    public int readUnsigned24(Cursor cursor) {
        return readByte(cursor) + (readByte(cursor) << 8) + (readByte(cursor) << 16);
    }

    public long readUnsignedInt(Cursor cursor) {
        // The last byte is widened to long before shifting so 0xFF does not turn the sum negative.
        return readByte(cursor) + (readByte(cursor) << 8) + (readByte(cursor) << 16)
                + ((long) readByte(cursor) << 24);
    }

    public int readShort(Cursor cursor) {
        int k = readUnsignedShort(cursor);
        if(k > 32767) {
            // Example: 0xFFFE is 65534, so (65534 & 32767) - 32768 gives -2.
            k = (k & 32767) - 32768;
        }
        return k;
    }

    public int readInt24(Cursor cursor) {
        int k = readUnsigned24(cursor);
        if(k > 8388607) {
            // Example: 0xFFFFFF gives 0x7FFFFF - 0x800000, which is -1.
            k = (k & 0x7fffff) - 0x800000;
        }
        return k;
    }

    // Rethrows any throwable without declaring it
    @SuppressWarnings("unchecked")
    private static <T extends Throwable> RuntimeException sneakyThrow(Throwable thrown) throws T {
        throw (T) thrown;
    }


    // Read position within the subfile, holding the currently loaded block
    public static class Cursor {
        private byte[] data = null;
        private int index = -1;
        private long position = -1;
        private int block = -1;

        int getIndex() {
            return index;
        }

        int setIndex(int index) {
            return this.index = index;
        }

        int nextIndex() {
            return index++;
        }
    }
}
