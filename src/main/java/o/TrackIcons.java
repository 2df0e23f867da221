package o;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;

/**
 * Icons of the points and tracks a KML package lists (see {@link PackageMatcher.TrackEntry}).
 */
public final class TrackIcons {

    /** Size of a track's icon, px. */
    private static final int SIZE = 48;

    private TrackIcons() {
    }

    /** The point's own icon (the icon file of its style), null when it has none or it can't be read. */
    public static Bitmap render(Track point) {
        GeoDataStyle style = point.getStyle();
        if (style == null || style.getIconUrl() == null) {
            return null;
        }
        return BitmapDecoder.INSTANCE.loadBitmap(style.getIconUrl());
    }

    /** A line across the icon in the track's colour, null when the track has no line style. */
    public static Bitmap render(Track2 track) {
        GeoDataStyle style = track.getStyle();
        LineStyle line = style != null ? style.getLineStyle() : null;
        if (line == null) {
            return null;
        }
        Bitmap bitmap = Bitmap.createBitmap(SIZE, SIZE, Bitmap.Config.ARGB_8888);
        Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
        paint.setStyle(Paint.Style.STROKE);
        paint.setStrokeCap(Paint.Cap.ROUND);
        paint.setStrokeWidth(SIZE / 8f);
        paint.setColor(line.getColor());
        new Canvas(bitmap).drawLine(SIZE * 0.15f, SIZE * 0.85f, SIZE * 0.85f, SIZE * 0.15f, paint);
        return bitmap;
    }
}
