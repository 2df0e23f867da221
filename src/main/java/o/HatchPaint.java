package o;

import android.graphics.Bitmap;
import android.graphics.BitmapShader;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Shader;

public class HatchPaint extends Paint {
	public HatchPaint() {
		super();

		// Create a 8x8 bmp for hatch
		int size = 8;
		// Fixed at 8 pixels and not scaled. RGB_565 has no alpha, so pixels not drawn on are
		// opaque.
		Bitmap hbmp = Bitmap.createBitmap(size, size, Bitmap.Config.RGB_565);
		Canvas canvas = new Canvas(hbmp);

		Paint paint = new StrokePaint(1);
		paint.setColor(Color.GRAY);

		// Top left to bottom right.
		canvas.drawLine(0, 0, size, size, paint);

		// Create a Shader from the bitmap
		BitmapShader shader = new BitmapShader(hbmp, Shader.TileMode.REPEAT, Shader.TileMode.REPEAT);

		// Attach shader to paint.
		this.setShader(shader);
	}
}
