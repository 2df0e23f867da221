package o;

import android.database.sqlite.SQLiteDatabase;

class MapDatabase1 extends MapTileUtils.TileSource {
    final MapDatabase outer;
    final MapCreator creator;

    MapDatabase1(MapDatabase mapDatabase, SQLiteDatabase sQLiteDatabase, String str, String str2, String str3, String str4, int[] iArr, MapCreator mapCreator) {
        super( sQLiteDatabase, str, str2, str3, str4, iArr);
        this.outer = mapDatabase;
        this.creator = mapCreator;
    }

    @Override
    public BoundsHolder getBounds(int i, int i2, int i3, int i4, int i5) {
        // Example: i = 10 looks up descriptor 15.
        Calibration descriptor = OnlineMapGridKt.getCalibration(this.creator, 25 - i);
        return Calibration.Companion.createBounds(MapController.INSTANCE.tileStart(descriptor, i2, i4), MapController.INSTANCE.tileEnd(descriptor, i3, i5));
    }
}
