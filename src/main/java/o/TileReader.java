/*
 * Reads tile data from one file and answers bounds and area queries through a TreeDecoder. Tile
 * bytes are read at an offset and length and cached per offset, with the TileFile opened lazily
 * and marked in use during a read so closeIfIdle can close it between reads. Bounds come from the
 * decoder and are copied into fields on first access; decode forwards a region to the decoder only
 * when it overlaps those bounds.
 */
package o;

import java.io.File;
import java.io.IOException;
import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.BitSet;
import java.util.HashMap;

public class TileReader {
   private String name;
   private String label;
   private Context3 context;
   private NetSection netSection;
   private TreeDecoder decoder;
   private Header2 header;
   private boolean initialized;
   private final File file;
   private TileFile tileFile;
   /**
    * Set while openTileFile hands out the file and cleared by markIdle after a read; closeIfIdle
    * refuses to close while it is true.
    */
   private boolean inUse;
   private final Painter painter;
   private final boolean keepOpen;
   /**
    * Copies of the decoder bounds, filled by ensureInitialized and used as the fallback when the
    * decoder is later set to null.
    */
   private int maxX;
   private int minX;
   private int maxY;
   private int minY;
   // Tile data by file offset, released when no longer referenced elsewhere.
   private final HashMap<Long, WeakReference<byte[]>> cache = new HashMap<>();
   private final ArrayList<SubfileSection> sections = new ArrayList<>(1);

   public TileReader(File file, Painter painter, boolean keepOpen) {
      this.file = file;
      this.painter = painter;
      this.keepOpen = keepOpen;
   }

   public CoordinateScale getScale() {
      return this.painter.getScale();
   }

   /**
    * A cached array is returned only while its weak reference still holds it; otherwise the bytes
    * are read again and recached. Entries are keyed by offset alone. All of this runs under the
    * reader's lock, so reads and closeIfIdle do not interleave.
    */
   public byte[] readTile(long offset, long len) {
      synchronized(this) {
         WeakReference r = (WeakReference)this.cache.get(offset);
         byte[] tile = r == null ? null : (byte[])r.get();
         if (tile != null) {
            return tile;
         } else {
            TileFile f = this.openTileFile();
            f.seek(offset);
            // The length is narrowed to int, so a tile has to fit in one array.
            byte[] buf = new byte[(int)len];
            f.read(buf);
            this.cache.put(offset, new WeakReference<>(buf));
            this.markIdle();
            return buf;
         }
      }
   }

   public long tileCount() {
      this.ensureInitialized();
      // The fallback area is computed in long: bounds 0..100000 on both axes give 10,000,000,000,
      // which would overflow int.
      return this.decoder != null ? this.decoder.getArea() : ((long)this.maxX - this.minX) * ((long)this.maxY - this.minY);
   }

   public Header2 getHeader() {
      return this.header;
   }

   public Context3 getContext() {
      return this.context;
   }

   public NetSection getNetSection() {
      return this.netSection;
   }

   public void setContext(Context3 context) {
      this.context = context;
   }

   public void setNetSection(NetSection netSection) {
      this.netSection = netSection;
   }

   public void setHeader(Header2 header) {
      this.header = header;
   }

   public void setDecoder(TreeDecoder decoder) {
      this.decoder = decoder;
   }

   public boolean isReady() {
      return this.decoder != null && this.header != null && this.context != null;
   }

   /**
    * Sections that are equal to one already held are ignored.
    */
   public void addSection(SubfileSection section) {
      if (!this.sections.contains(section)) {
         this.sections.add(section);
      }

   }

   /**
    * ensureInitialized inside intersects throws if no decoder was ever set; nothing is collected
    * when the region misses the bounds or the decoder is null.
    */
   public void decode(int minY, int maxY, int minX, int maxX, int tileSize, int saturation, BitSet filter, RowRenderer ds) throws IOException {
      if (this.intersects(minY, maxY, minX, maxX) && this.decoder != null) {
         this.decoder.collect(minY, maxY, minX, maxX, tileSize, saturation, filter, this.header, this.context, this.netSection, ds);
      }

   }

   public File getFile() {
      return this.file;
   }

   public boolean closeIfIdle() {
      synchronized(this) {
         if (!this.inUse && this.tileFile != null) {
            this.tileFile.close();
            this.tileFile = null;
            return true;
         } else {
            return false;
         }
      }
   }

   public int getMaxX() {
      this.ensureInitialized();
      return this.decoder != null ? this.decoder.getMaxX() : this.maxX;
   }

   public int getMinX() {
      this.ensureInitialized();
      return this.decoder != null ? this.decoder.getMinX() : this.minX;
   }

   public int getMaxY() {
      this.ensureInitialized();
      return this.decoder != null ? this.decoder.getMaxY() : this.maxY;
   }

   public int getMinY() {
      this.ensureInitialized();
      return this.decoder != null ? this.decoder.getMinY() : this.minY;
   }

   public String getLabel() {
      return this.label;
   }

   public void setLabel(String label) {
      this.label = label;
   }

   /**
    * Package-private setup that sets the name and all three parts isReady checks in one call.
    */
   void init(Context3 context3, NetSection netSection, Header2 header, TreeDecoder decoder, String treName) {
      this.name = treName;
      this.context = context3;
      this.netSection = netSection;
      this.header = header;
      this.decoder = decoder;
   }

   private void markIdle() {
      synchronized(this) {
         this.inUse = false;
      }
   }

   private TileFile openTileFile() {
      synchronized(this) {
         if (this.tileFile == null) {
            if (this.painter != null) {
               // The painter is told each time a new file handle is opened, including a reopen
               // after closeIfIdle.
               this.painter.attach(this);
            }

            this.tileFile = new TileFile(this.file, this.keepOpen);
         }

         this.inUse = true;
         return this.tileFile;
      }
   }

   private boolean intersects(int minY, int maxY, int minX, int maxX) {
      this.ensureInitialized();
      return this.decoder != null ? this.decoder.fits(minY, maxY, minX, maxX) : TileMath.overlaps(this.minY, this.maxY, this.minX, this.maxX, minY, maxY, minX, maxX);
   }

   // Caches the bounds from the decoder on first use.
   private void ensureInitialized() {
      if (!this.initialized) {
         // Without a decoder on the first call there are no bounds to cache, so every bounds query
         // fails with IllegalStateException.
         if (this.decoder == null) {
            throw new IllegalStateException("TRE not initiated");
         } else {
            this.maxX = this.decoder.getMaxX();
            this.minX = this.decoder.getMinX();
            this.maxY = this.decoder.getMaxY();
            this.minY = this.decoder.getMinY();
            this.initialized = true;
         }
      }
   }
}
