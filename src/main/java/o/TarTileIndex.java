/*
 * Scans a tar archive of tile images once and builds a compact in-memory index mapping grid
 * positions to each tile's byte range, then serves raw tile bytes from that index. The path
 * constructor runs indexTarFile. It walks the tar headers and infers a shared name prefix and
 * extension from the first tile under the root directory. It records each x_y tile's data offset
 * and size, and notes a top-level .xml or .map file as the map description. Gaps in the grid
 * become empty entries, and entries are sorted by x then y and packed as 12 bytes each (8-byte
 * offset, 4-byte size), so index i maps to one grid cell. The first real tile is then decoded to
 * learn the tile dimensions, and readTile later reads tiles through one shared, lazily opened file
 * handle.
 */
package o;

import android.graphics.Bitmap;

import java.io.ByteArrayOutputStream;
import java.io.DataOutputStream;
import java.io.File;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.RandomAccessFile;
import java.util.Arrays;
import java.util.HashMap;
import app.Logger4;

public class TarTileIndex extends SerializableBase
{
    /**
     * Big-endian 4-byte int codec used for the size half of each 12-byte index entry.
     */
    public static class IntCodec
    {

        public static int decode(byte bytes[], int offset)
        {
            // Only the first byte is left unmasked, so its sign lands in the top bits; e.g. 0x00
            // 0x00 0x01 0x02 decodes to 258.
            return (bytes[offset] << 24) + ((bytes[offset + 1] & 0xff) << 16) + ((bytes[offset + 2] & 0xff) << 8) + (bytes[offset + 3] & 0xff);
        }

        public static byte[] encode(int value)
        {
            return (new byte[] {
                (byte)(value >>> 24), (byte)(value >>> 16), (byte)(value >>> 8), (byte)value
            });
        }

        public IntCodec()
        {
        }
    }

    public static class LongCodec
    {

        /**
         * Big-endian 8-byte decode for the offset half of an index entry; byte 4 is widened to
         * long before its 24-bit shift so a high bit there cannot turn negative as an int.
         */
        public static long decode(byte bytes[], int offset)
        {
            return ((long)bytes[offset] << 56L) + ((long)(bytes[offset + 1] & 0xff) << 48L) + ((long)(bytes[offset + 2] & 0xff) << 40L) + ((long)(bytes[offset + 3] & 0xff) << 32L) + ((long)(bytes[offset + 4] & 0xff) << 24) + ((bytes[offset + 5] & 0xff) << 16) + ((bytes[offset + 6] & 0xff) << 8) + (bytes[offset + 7] & 0xff);
        }

        public static byte[] encode(long value)
        {
            return (new byte[] {
                (byte)(int)(value >>> 56L), (byte)(int)(value >>> 48L), (byte)(int)(value >>> 40L), (byte)(int)(value >>> 32L), (byte)(int)(value >>> 24L), (byte)(int)(value >>> 16L), (byte)(int)(value >>> 8L), (byte)(int)value
            });
        }

        public LongCodec()
        {
        }
    }

    /**
     * Immutable byte range of one tile or of the map description; a negative offset or a size of
     * zero or less marks an empty grid cell, which readTile answers with a one-byte marker.
     */
    public class TileLocation
    {

        final TarTileIndex outer = TarTileIndex.this;
        private final long offset;
        private final int size;

        public TileLocation(long offset, int size)
        {
            super();
            this.offset = offset;
            this.size = size;
        }
    }

    /**
     * Mutable working record used only while indexing; filler entries carry offset -1 and size -1.
     */
    class TarEntry
    {

        final TarTileIndex outer = TarTileIndex.this;
        public long offset;
        public int size;
        public int x;
        public int y;

        public int key()
        {
            return outer.key(x, y);
        }

        public TarEntry(long offset, int size)
        {
            super();
            this.offset = offset;
            this.size = size;
        }

        // name is expected in the form "x_y"
        public TarEntry(String name, long offset, int size)
        {
            this(offset, size);
            // The name must contain an underscore: without one, substring(0, -1) throws and
            // indexTarFile's catch ends the whole scan.
            x = NumberParser.INSTANCE.parseInt(name.substring(0, name.indexOf("_")), 0);
            y = NumberParser.INSTANCE.parseInt(name.substring(name.indexOf("_") + 1), 0);
        }
    }


    private static final String TAG;
    /**
     * Packed index, 12 bytes per grid cell in x-then-y order; null until indexing succeeds.
     */
    private byte indexBytes[];
    private int indexSize;
    /**
     * Offset and size of the .xml or .map entry; both stay -1 when none was found.
     */
    private long indexOffset;
    /**
     * Length of the tile file extension including its dot, e.g. 4 for ".png"; it is stripped from
     * every tile name.
     */
    private int suffixLength;
    private String tilePrefix;
    private String rootDir;
    private RandomAccessFile tarFile;
    private String path;
    private int tileWidth;
    private int tileHeight;
    /**
     * 10 for an .xml description, 11 for a .map one, -1 if neither was seen.
     */
    private int format;

    public TarTileIndex()
    {
        tarFile = null;
        path = null;
        tileWidth = 0;
        tileHeight = 0;
        indexOffset = -1L;
        indexSize = -1;
        format = -1;
    }

    public TarTileIndex(String s)
    {
        this();
        path = s;
        if (s != null)
            try
            {
                indexTarFile();
            }
            catch (Exception exception)
            {
                Logger4.e(exception, TAG, "StorageTar(" + s + ")");
            }
    }

    public TileLocation indexLocation()
    {
        // Both values must have been set by a description entry, otherwise there is nothing to
        // locate.
        if (indexOffset > -1L && indexSize >= 0)
            return new TileLocation(indexOffset, indexSize);
        else
            return null;
    }

    public int format()
    {
        return format;
    }

    public TileLocation tileLocation(int i)
    {
        // Entry i spans bytes i*12 to i*12+11, so i = 2 needs at least 36 bytes.
        if (indexBytes == null || indexBytes.length < (i + 1) * 12)
            return null;
        else
            return new TileLocation(LongCodec.decode(indexBytes, i * 12), IntCodec.decode(indexBytes, i * 12 + 8));
    }

    private void indexTarFile()
    {
        Logger4.i(TAG, "indexTarFile(), path:" + path);
        ByteArrayOutputStream bytes = null;
        DataOutputStream out = null;
        RandomAccessFile file = null;
        try
        {
            // Uses its own handle for the scan, separate from the tarFile kept for readTile.
            file = new RandomAccessFile(new File(path), "r");
            HashMap<Integer, TarEntry> entriesByKey = new HashMap<>();
            // 136 bytes cover the 100-byte name and the size field at 124 to 134; the rest of the
            // 512-byte header is skipped on the next pass.
            byte header[] = new byte[136];
            long dataOffset = 0L;
            String lastName = "";
            long position = 0L;
            int minX = Integer.MAX_VALUE;
            int size = 0;
            int maxX = Integer.MIN_VALUE;
            int maxY = Integer.MIN_VALUE;
            int minY = Integer.MAX_VALUE;
            while (true)
            {
                // entry data is padded to whole 512-byte blocks
                long headerOffset = dataOffset + ((long)Math.ceil(size / 512D) << 9);
                // Skips relative to the current file pointer, which position tracks after every
                // read.
                file.skipBytes((int)(headerOffset - position));
                int read = file.read(header);
                if (read == -1)
                    break;
                position = read + headerOffset;
                String name = new String(header, 0, 100).trim();
                // A zero-filled name marks the end-of-archive blocks.
                if (name.length() == 0)
                    break;
                name = name.replace('\\', '/');
                size = parseOctal(header, 124, 11);
                dataOffset = headerOffset + 512L;
                // A repeated name stops the scan.
                if (lastName.equals(name))
                    break;
                int slash = name.indexOf("/");
                // The root directory comes from the first name containing a slash, slash included.
                if (rootDir == null && slash != -1)
                    rootDir = name.substring(0, slash + 1);
                // The prefix is inferred only once, from the first entry under the root that has
                // more after it; a name without underscores leaves it null so a later entry can
                // try.
                if (tilePrefix == null && rootDir != null && name.startsWith(rootDir) && name.length() > rootDir.length())
                {
                    String rest = name.substring(rootDir.length());
                    int length = rest.length();
                    int underscores = 0;
                    for (int l = 0; l < length; l++)
                        if (rest.charAt(l) == '_')
                            underscores++;

                    // "3_4.png" gives rootDir as the prefix, "t_3_4.png" gives rootDir + "t_", and
                    // "a_b_3_4.png" (three underscores) stops at the second, giving rootDir +
                    // "a_b_".
                    if (underscores == 1)
                        tilePrefix = rootDir;
                    else
                    if (underscores == 2)
                    {
                        tilePrefix = rootDir + rest.substring(0, rest.indexOf('_') + 1);
                    } else
                    {
                        // the prefix ends at the last but one underscore
                        int seen = 0;
                        for (int l = 0; l < length; l++)
                        {
                            if (rest.charAt(l) == '_')
                                seen++;
                            if (underscores - 1 == seen)
                            {
                                tilePrefix = rootDir + rest.substring(0, l + 1);
                                break;
                            }
                        }
                    }
                    // The extension of this first tile is assumed for all tiles.
                    if (rest.contains("."))
                        suffixLength = rest.substring(rest.lastIndexOf('.')).length();
                    else
                        suffixLength = 0;
                }
                if (tilePrefix != null && name.startsWith(tilePrefix))
                {
                    // Stripping the prefix and extension leaves "x_y"; a later entry with the same
                    // coordinates replaces the earlier one.
                    TarEntry entry = new TarEntry(name.substring(tilePrefix.length(), name.length() - suffixLength), dataOffset, size);
                    entriesByKey.put(entry.key(), entry);
                    minX = Math.min(minX, entry.x);
                    maxX = Math.max(maxX, entry.x);
                    minY = Math.min(minY, entry.y);
                    maxY = Math.max(maxY, entry.y);
                } else
                if (slash == -1 && (name.endsWith(".xml") || name.endsWith(".map")))
                {
                    if (name.endsWith(".xml"))
                        format = 10;
                    else
                    if (name.endsWith(".map"))
                        format = 11;
                    indexOffset = dataOffset;
                    indexSize = size;
                }
                lastName = name;
            }
            if (entriesByKey.size() == 0)
            {
                // With no tiles, indexBytes stays null and the tile size stays 0.
                MapProblemReporter.Companion.getInstance().addProblem(new File(path), "File do not contain any valid images");
                return;
            }
            TarEntry entries[] = new TarEntry[entriesByKey.size()];
            entriesByKey.values().toArray(entries);
            if (entriesByKey.size() > 1)
            {
                // fill the gaps of the tile grid with empty entries
                int steps[] = steps(entries);
                for (; minX <= maxX; minX += steps[0])
                {
                    for (int y = minY; y <= maxY; y += steps[1])
                    {
                        if (!entriesByKey.containsKey(key(minX, y)))
                        {
                            TarEntry empty = new TarEntry(-1L, -1);
                            empty.x = minX;
                            empty.y = y;
                            entriesByKey.put(empty.key(), empty);
                        }
                    }
                }

                entries = new TarEntry[entriesByKey.size()];
                entriesByKey.values().toArray(entries);
                // Sorting fixes the order readers rely on: index i is the i-th cell by x, then by
                // y.
                Arrays.sort(entries, (first, second) -> {
                    if (first.x < second.x)
                        return -1;
                    if (first.x > second.x)
                        return 1;
                    if (first.y < second.y)
                        return -1;
                    return 1;
                });
            }
            bytes = new ByteArrayOutputStream();
            out = new DataOutputStream(bytes);
            // Writes each entry as an 8-byte offset followed by a 4-byte size, matching
            // tileLocation's decoding.
            for (int j = 0; j < entries.length; j++)
            {
                TarEntry entry = entries[j];
                out.write(LongCodec.encode(entry.offset));
                out.write(IntCodec.encode(entry.size));
            }

            out.flush();
            indexBytes = bytes.toByteArray();
            // Needs indexBytes already set, because it finds the sample tile through tileLocation.
            initializeTileSize();
        }
        catch (Exception exception)
        {
            Logger4.e(exception, TAG, "indexTarFile()");
        }
        finally
        {
            if (bytes != null)
                IoUtils.closeQuietly(bytes);
            if (out != null)
                IoUtils.closeQuietly(out);
            if (file != null)
                IoUtils.closeQuietly(file);
        }
    }

    private void initializeTileSize()
    {
        if (indexBytes == null)
        {
            Logger4.e(null, TAG, "initializeTileSize(), index is not yet ready");
            return;
        }
        // Filler entries are skipped so the size comes from the first entry with real data.
        int count = indexBytes.length / 12;
        TileLocation location = null;
        for (int k = 0; k < count; k++)
        {
            TileLocation candidate = tileLocation(k);
            if (candidate.offset >= 0L && candidate.size > 0)
            {
                location = candidate;
                break;
            }
        }

        if (location == null)
        {
            Logger4.e(null, TAG, "initializeTileSize(), unable to find index with tiles");
            return;
        }
        try
        {
            byte data[] = readTile(location);
            // A tile that fails to decode leaves the width and height at 0.
            Bitmap bitmap = MapTileRenderer.INSTANCE.decodeMapImage(data, 0, 0);
            if (bitmap != null)
            {
                tileWidth = bitmap.getWidth();
                tileHeight = bitmap.getHeight();
                return;
            }
            Logger4.e(null, TAG, "initializeTileSize(), problem with loading of tile");
        }
        catch (IOException ioexception)
        {
            Logger4.w(ioexception, TAG, "initializeTileSize()");
        }
    }

    public int tileWidth()
    {
        return tileWidth;
    }

    public int tileHeight()
    {
        return tileHeight;
    }

    /** Same as {@link #tileWidth()}. */
    public int getTileWidth()
    {
        return tileWidth;
    }

    /** Same as {@link #tileHeight()}. */
    public int getTileHeight()
    {
        return tileHeight;
    }

    /**
     * Packs coordinates into one map key; (3, 42) gives 3000042, and keys stay distinct only while
     * y is below 1000000.
     */
    private int key(int i, int j)
    {
        return i * 1000000 + j;
    }

    /**
     * Taking the gcd with the first coordinates means gcd(0, k) = k; if all x (or y) are 0 the
     * step becomes 0x3fffffff so the fill loop runs just once on that axis.
     */
    private static int[] steps(TarEntry entries[])
    {
        int steps[] = new int[2];
        steps[0] = entries[0].x;
        steps[1] = entries[0].y;
        if (entries.length == 1)
            return steps;
        for (int i = 1; i < entries.length; i++)
        {
            steps[0] = gcd(steps[0], entries[i].x);
            steps[1] = gcd(steps[1], entries[i].y);
        }

        if (steps[0] == 0)
            steps[0] = 0x3fffffff;
        if (steps[1] == 0)
            steps[1] = 0x3fffffff;
        return steps;
    }

    /**
     * Euclid's algorithm: gcd(12, 18) goes 18,12 then 12,6 then 6,0 and returns 6; a j of 0 or
     * less returns i unchanged.
     */
    private static int gcd(int i, int j)
    {
        int k;
        for (k = i; j > 0;)
        {
            i = k % j;
            k = j;
            j = i;
        }

        return k;
    }

    public byte[] readTile(TileLocation location)
        throws FileNotFoundException
    {
        try
        {
            // Seek and read share one file pointer, so concurrent calls must not interleave.
            synchronized (this)
            {
                RandomAccessFile file = openFile();
                if (file == null)
                    return null;
                // a place of the grid without a tile: the empty tile's marker
                if (location.offset < 0L || location.size <= 0)
                    return (new byte[] {
                        16
                    });
                // Rejects ranges that would run past the end of the archive.
                if (location.size > file.length() - location.offset)
                    return null;
                file.seek(location.offset);
                byte data[] = new byte[location.size];
                file.read(data, 0, location.size);
                return data;
            }
        }
        catch (IOException ioexception)
        {
            // Lets an IOException escape even though only FileNotFoundException is declared.
            throw rethrow(ioexception);
        }
    }

    private RandomAccessFile openFile()
        throws FileNotFoundException
    {
        // Opened on first use and reused by every later readTile until close.
        if (tarFile == null)
            tarFile = new RandomAccessFile(new File(path), "r");
        return tarFile;
    }

    public void close()
    {
        if (tarFile != null)
            IoUtils.closeQuietly(tarFile);
    }

    /**
     * Reads j octal ASCII digits starting at i, treating spaces as '0' (and overwriting them in
     * the buffer); "00000001750" gives 1*512 + 7*64 + 5*8 = 1000.
     */
    private static int parseOctal(byte bytes[], int i, int j)
    {
        int k = 0;
        for (int l = i; l < i + j; l++)
        {
            if ((char)bytes[l] == ' ')
                bytes[l] = 48;
            k = (k << 3) + bytes[l] - 48;
        }

        return k;
    }

    @Override
    protected int getVersion()
    {
        return 0;
    }

    @Override
    protected void readObject(int version, ByteReader reader)
    {
        // Field order must mirror writeObject exactly; the prefix and suffix length are not part
        // of the stored state.
        path = reader.readString();
        tileWidth = reader.readInt();
        tileHeight = reader.readInt();
        format = reader.readInt();
        indexOffset = reader.readLong();
        indexSize = reader.readInt();
        rootDir = reader.readString();
        // A length of 0 stands for no index, matching writeObject's handling of a null or empty
        // array.
        int j = reader.readInt();
        if (j == 0)
            indexBytes = null;
        else
            indexBytes = reader.readBytes(j);
    }

    @Override
    protected void writeObject(ByteWriter writer)
    {
        writer.writeString(path);
        writer.writeInt(tileWidth);
        writer.writeInt(tileHeight);
        writer.writeInt(format);
        writer.writeLong(indexOffset);
        writer.writeInt(indexSize);
        writer.writeString(rootDir);
        if (indexBytes == null || indexBytes.length == 0)
        {
            writer.writeInt(0);
        } else
        {
            writer.writeInt(indexBytes.length);
            writer.write(indexBytes, 0, indexBytes.length);
        }
    }

    // throws a checked exception without declaring it
    @SuppressWarnings("unchecked")
    private static <T extends Throwable> RuntimeException rethrow(Throwable thrown)
        throws T
    {
        // The generic cast is unchecked at runtime, so the original exception propagates
        // unchanged; the return type lets callers write "throw rethrow(e)".
        throw (T)thrown;
    }

    static 
    {
        TAG = "StorageTar";
    }
}
