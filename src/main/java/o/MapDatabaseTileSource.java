/*
 * Serves a MapDatabase's tiles as a tile source, turning each level's tile range into geographic
 * bounds through the map creator's calibration.
 */
package o;

import android.database.sqlite.SQLiteDatabase;

class MapDatabaseTileSource extends MapTileUtils.TileSource {
    final MapDatabase outer;
    final MapCreator creator;

    MapDatabaseTileSource(MapDatabase outer, SQLiteDatabase database, String tableName, String xColumn, String yColumn, String zColumn, int[] zooms, MapCreator creator) {
        super( database, tableName, xColumn, yColumn, zColumn, zooms);
        this.outer = outer;
        this.creator = creator;
    }

    @Override
    public BoundsHolder getBounds(int z, int minX, int maxX, int minY, int maxY) {
        // Example: z = 10 looks up descriptor 15.
        Calibration descriptor = OnlineMapGridKt.getCalibration(this.creator, 25 - z);
        // Bounds run from the start corner of the lowest tile to the end corner of the highest.
        return Calibration.Companion.createBounds(MapController.INSTANCE.tileStart(descriptor, minX, minY), MapController.INSTANCE.tileEnd(descriptor, maxX, maxY));
    }
}
