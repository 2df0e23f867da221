/*
 * Describes one tile download area. The constructor takes a geometry, a zoom and a map provider
 * and computes an inclusive rectangle of tile indices, which width, height, count and area then
 * measure. Lists of configs are saved to and loaded from byte files through writeObject and
 * readObject, which must keep the same field order. readObject also accepts older format versions
 * by reading later fields only when the stored version is high enough. toKey builds a
 * prefix|name|zoom string whose name depends on type.
 */
package o;

import android.graphics.RectF;
import com.dradenia.locus.utils.exceptions.AreaTooSmallException;
import java.io.File;
import java.util.ArrayList;
import java.util.List;
import app.Logger4;

public class MapDownloadConfig extends SerializableBase {
    public int minX;
    public int maxX;
    public int minY;
    public int maxY;
    public int zoom;
    public int providerId;
    private String label = "";
    private int type = 0;
    public long stamp;
    public boolean changed = false;
    private Geometry geometry = null;
    private String prefix = "";
    private boolean selected = false;
    private int mapIndex = 0;
    public boolean enabled;
    @Deprecated
    public int legacyValue;
    /** Stored tiles are downloaded again when older than maxAge ms, or else than updateDate. */
    public boolean checkUpdates;
    public long maxAge;
    public long updateDate;
    /** Product of the store whose map this is, null for other maps. */
    private String productId;

    /**
     * An empty product id counts the same as null, as not a store item.
     */
    public boolean isStoreItem() {
        return productId != null && productId.length() > 0;
    }

    public String getProductId() {
        return productId;
    }

    public void setProductId(String productId) {
        this.productId = productId;
    }

    public static File getConfigFile() {
        return new File(AppDirs.getDirCache(AppDirs.CacheDir.MAP_INIT),
                "mapDownloadConfig.lcf");
    }

    public static File getCounterFile() {
        return new File(AppDirs.getDirCache(AppDirs.CacheDir.MAP_INIT),
                "mapDownloadCounter.lcf");
    }

    public static File getSpecialFile() {
        return new File(AppDirs.getDirCache(AppDirs.CacheDir.MAP_INIT),
                "mapDownloadSpecial.lcf");
    }

    public MapDownloadConfig() {
    }

    /**
     * The provider must be non-null. computeBounds runs last because it reads the geometry and
     * zoom set above. A prefix rejected by StringUtils.isValid is stored as empty.
     */
    public MapDownloadConfig(int index, OnlineMapProvider provider, Geometry geometry, int zoom, String prefix) {
        this();
        this.mapIndex = index;
        this.providerId = provider.getId();
        this.setGeometry(geometry);
        this.zoom = zoom;
        this.prefix = !StringUtils.isValid(prefix) ? "" : prefix;
        this.computeBounds(provider);
    }

    /**
     * Projects the corners of the geometry's bounding box through the zoom's calibration, divides
     * by tile size and floors to get tile columns and rows. It maps them through the provider's
     * index scheme, then orders each pair so that min <= max.
     */
    private void computeBounds(OnlineMapProvider provider) {
        try {
            RectF rect = toRectF(this.geometry);
            Calibration zoomCalibration = OnlineMapGridKt.getCalibration(provider, this.zoom);
            CoordinateTransform wgsTransform = new CoordinateTransform(zoomCalibration);
            Geometry2.Point minPoint = wgsTransform.transform(rect.left, rect.top);
            Geometry2.Point maxPoint = wgsTransform.transform(rect.right, rect.bottom);
            // Rejects an area only when it is narrower than one tile in both directions; thin in
            // just one direction still passes. For example, with 256-pixel tiles and corners 100
            // apart in x and 50 in y, it throws.
            if (Math.abs(minPoint.x - maxPoint.x) < zoomCalibration.getTileWidth()
                    && Math.abs(minPoint.y - maxPoint.y) < zoomCalibration.getTileHeight()) {
                throw new AreaTooSmallException("zoomLevel:" + zoomCalibration.getZoom() + " too small!");
            }
            // Math.floor rather than a plain cast, so negative coordinates round down: -10/256
            // gives -1, not 0.
            int minX = (int) Math.floor(minPoint.x / zoomCalibration.getTileWidth());
            int minY = (int) Math.floor(minPoint.y / zoomCalibration.getTileHeight());
            int maxX = (int) Math.floor(maxPoint.x / zoomCalibration.getTileWidth());
            int maxY = (int) Math.floor(maxPoint.y / zoomCalibration.getTileHeight());
            int minXIndex = provider.toTileIndex(minX, zoomCalibration.getZoom());
            int minYIndex = provider.toTileIndex(minY, zoomCalibration.getZoom());
            int maxXIndex = provider.toTileIndex(maxX, zoomCalibration.getZoom());
            int maxYIndex = provider.toTileIndex(maxY, zoomCalibration.getZoom());
            // The swap keeps min <= max whichever way the transform and toTileIndex order the two
            // corners.
            if (minXIndex <= maxXIndex) {
                this.minX = minXIndex;
                this.maxX = maxXIndex;
            } else {
                this.minX = maxXIndex;
                this.maxX = minXIndex;
            }
            if (minYIndex <= maxYIndex) {
                this.minY = minYIndex;
                this.maxY = maxYIndex;
            } else {
                this.minY = maxYIndex;
                this.maxY = minYIndex;
            }
            // For limited providers the indices are clamped to 0..count-1 at this zoom. For
            // example, a tile count of 16 clamps 20 to 15 and -2 to 0.
            if (provider.isLimited()) {
                int maxIndex = MapController.INSTANCE.tileCountAt(zoomCalibration.getZoom(), provider.tileDivisor()) - 1;
                this.minY = this.minY < 0 ? 0 : this.minY;
                this.maxY = this.maxY > maxIndex ? maxIndex : this.maxY;
                this.minX = this.minX < 0 ? 0 : this.minX;
                this.maxX = this.maxX > maxIndex ? maxIndex : this.maxX;
            }
        } catch (Throwable thrown) {
            // rethrows the original exception without declaring it
            throw sneakyThrow(thrown);
        }
    }

    /**
     * The envelope's doubles are narrowed to float. top holds minY and bottom holds maxY, which
     * computeBounds uses as its two corners.
     */
    private static RectF toRectF(Geometry geometry) {
        Geometry geoBounds = geometry.envelope();
        float minX = (float) geoBounds.minX();
        float minY = (float) geoBounds.minY();
        float maxX = (float) geoBounds.maxX();
        float maxY = (float) geoBounds.maxY();
        return new RectF(minX, minY, maxX, maxY);
    }

    int getMapIndex() {
        return this.mapIndex;
    }

    public void setMapIndex(int index) {
        this.mapIndex = index;
    }

    int getType() {
        return this.type;
    }

    public void setType(int type) {
        this.type = type;
    }

    public String getLabel() {
        return this.label;
    }

    public void setLabel(String label) {
        // Null becomes empty, so getLabel never returns null.
        this.label = label == null ? "" : label;
    }

    /**
     * Bounds are inclusive, so a single tile has min == max and width 1.
     */
    public int width() {
        return this.maxX - this.minX + 1;
    }

    public int height() {
        return this.maxY - this.minY + 1;
    }

    /**
     * The cast to long comes before the multiply so large areas do not overflow int, e.g. 50000 x
     * 50000 = 2,500,000,000.
     */
    public long count() {
        return (long) this.width() * this.height();
    }

    /**
     * Each tile adds 10.24 to the result, so 100 tiles give 1024.0.
     */
    public double area() {
        return this.count() * 10.24;
    }

    public Geometry getGeometry() {
        return this.geometry;
    }

    private void setGeometry(Geometry geometry) {
        this.geometry = geometry;
    }

    /**
     * Type 0 names the map by the group and name of the provider registered under providerId. Type
     * 3 uses FileUtils2.getFileName of the label, and any other type keeps the label. For example,
     * prefix "a", label "x", type 1 and zoom 12 give "a|x|12".
     */
    String toKey() {
        String mapName = this.getLabel();
        switch (this.type) {
            case 0:
                OnlineMapProvider mapProvider = MapProviderRegistry.INSTANCE.getProvider(this.providerId);
                mapName = mapProvider.getGroupName() + " - " + mapProvider.getName();
                break;
            case 3:
                mapName = FileUtils2.INSTANCE.getFileName(this.getLabel());
                break;
        }
        return this.prefix + "|" + mapName + "|" + this.zoom;
    }

    boolean isSelected() {
        return this.selected;
    }

    public void setSelected(boolean selected) {
        this.selected = selected;
    }

    /**
     * Returns null, not an empty list, when no bytes are read or any exception occurs, so callers
     * must check for null. It expects an int count followed by that many records.
     */
    static List<MapDownloadConfig> load(File file) {
        try {
            byte[] rawData = FileUtils2.INSTANCE.readBytes(file);
            if (rawData == null || rawData.length == 0) {
                return null;
            }
            ByteReader byteReader = new ByteReader(rawData);
            List<MapDownloadConfig> configs = new ArrayList<>();
            int count = byteReader.readInt();
            for (int i = 0; i < count; i++) {
                configs.add(SerializableBase.Companion.read(MapDownloadConfig.class, byteReader));
            }
            return configs;
        } catch (Exception exception) {
            Logger4.e(exception, "MapDownloadConfig", "loadConfig()");
            return null;
        }
    }

    /**
     * Any exception is logged and not rethrown, so callers get no signal of failure.
     */
    public static void save(List<MapDownloadConfig> configs, File file) {
        try {
            ByteWriter byteWriter = new ByteWriter();
            byteWriter.writeList(configs);
            FileUtils2.INSTANCE.delete(file);
            FileUtils2.INSTANCE.writeBytes(byteWriter.toByteArray(), file);
        } catch (Exception exception) {
            Logger4.e(exception, "MapDownloadConfig", "saveConfig(" + configs.size() + ")");
        }
    }

    public static void remove(File file) {
        FileUtils2.INSTANCE.delete(file);
    }

    @Override
    protected int getVersion() {
        // readObject reads fields added after version 2 only when the stored version reaches
        // theirs. A new field therefore needs a higher number here and a matching guard there.
        return 6;
    }

    @Override
    protected void readObject(int version, ByteReader reader) {
        // A stored version of 0 or lower leaves every field at its default.
        if (version <= 0) {
            return;
        }
        this.type = reader.readInt();
        this.label = reader.readString();
        // skips a value that is no longer used
        reader.readInt();
        this.minY = reader.readInt();
        this.maxY = reader.readInt();
        this.minX = reader.readInt();
        this.maxX = reader.readInt();
        this.zoom = reader.readInt();
        this.providerId = reader.readInt();
        // skips a value that is no longer used
        reader.readFloat();
        this.enabled = reader.readBoolean();
        this.legacyValue = reader.readInt();
        // The geometry is stored as an int length followed by that many bytes.
        this.geometry = GeometryCodec.fromBytes(reader.readBytes(reader.readInt()));
        this.prefix = reader.readString();
        // Version 3 added selected, 4 added mapIndex, 5 added stamp and 6 added the three update
        // fields. A version-2 record stops after prefix.
        if (version >= 3) {
            this.selected = reader.readBoolean();
        }
        if (version >= 4) {
            this.mapIndex = reader.readInt();
        }
        if (version >= 5) {
            this.stamp = reader.readLong();
        }
        if (version >= 6) {
            this.checkUpdates = reader.readBoolean();
            this.maxAge = reader.readLong();
            this.updateDate = reader.readLong();
        }
    }

    @Override
    protected void writeObject(ByteWriter writer) {
        // Always writes the full version-6 layout, in the order readObject reads it. The zero int
        // and zero float fill the slots readObject skips.
        writer.writeInt(this.type);
        writer.writeString(this.label);
        writer.writeInt(0);
        writer.writeInt(this.minY);
        writer.writeInt(this.maxY);
        writer.writeInt(this.minX);
        writer.writeInt(this.maxX);
        writer.writeInt(this.zoom);
        writer.writeInt(this.providerId);
        writer.writeFloat(0.0F);
        writer.writeBoolean(this.enabled);
        writer.writeInt(this.legacyValue);
        byte[] geometryBytes = GeometryCodec.encode(this.geometry);
        writer.writeInt(geometryBytes.length);
        writer.writeBytes(geometryBytes);
        writer.writeString(this.prefix);
        writer.writeBoolean(this.selected);
        writer.writeInt(this.mapIndex);
        writer.writeLong(this.stamp);
        writer.writeBoolean(this.checkUpdates);
        writer.writeLong(this.maxAge);
        writer.writeLong(this.updateDate);
    }

    /**
     * The cast to T is unchecked and erased, so the original Throwable is thrown as is. The return
     * type only lets callers write throw sneakyThrow(...).
     */
    private static <T extends Throwable> RuntimeException sneakyThrow(Throwable thrown) throws T {
        throw (T) thrown;
    }
}
