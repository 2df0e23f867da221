package o;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Path;

/** Pictures of ratings: five stars, filled as far as the rating (0 to 5) goes. */
public class RatingBitmaps {

    public static final RatingBitmaps instance = new RatingBitmaps();

    private static final int STAR = 48;

    /** Five stars with {@code rating} of them filled. */
    public Bitmap get(float rating) {
        Bitmap bitmap = Bitmap.createBitmap(STAR * 5, STAR, Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(bitmap);
        Paint fill = new Paint(Paint.ANTI_ALIAS_FLAG);
        fill.setColor(Color.rgb(255, 193, 7));
        Paint outline = new Paint(Paint.ANTI_ALIAS_FLAG);
        outline.setStyle(Paint.Style.STROKE);
        outline.setStrokeWidth(2f);
        outline.setColor(Color.GRAY);
        float r = Math.max(0f, Math.min(5f, rating));
        for (int i = 0; i < 5; i++) {
            Path star = star(i * STAR + STAR / 2f, STAR / 2f, STAR / 2f - 2f);
            float part = Math.max(0f, Math.min(1f, r - i));
            if (part > 0f) {
                canvas.save();
                canvas.clipRect(i * STAR, 0, i * STAR + STAR * part, STAR);
                canvas.drawPath(star, fill);
                canvas.restore();
            }
            canvas.drawPath(star, outline);
        }
        return bitmap;
    }

    private static Path star(float cx, float cy, float radius) {
        Path path = new Path();
        for (int i = 0; i < 10; i++) {
            double angle = Math.PI / 5 * i - Math.PI / 2;
            float rr = (i % 2 == 0) ? radius : radius * 0.45f;
            float x = (float) (cx + rr * Math.cos(angle));
            float y = (float) (cy + rr * Math.sin(angle));
            if (i == 0) {
                path.moveTo(x, y);
            } else {
                path.lineTo(x, y);
            }
        }
        path.close();
        return path;
    }
}
