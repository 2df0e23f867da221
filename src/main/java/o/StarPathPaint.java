/*
 * Stroke paint that stamps a closed cross outline every sx units along a line, rotated to its
 * direction. The sizes are used as given, without Dimens scaling.
 */
package o;

import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.PathDashPathEffect;

public class StarPathPaint extends Paint {
	public StarPathPaint(float sx, float sy, float dotWidth) {
		super();

		// dx is half the bar thickness and dy is half the bar length: dotWidth 2 and sy 10 give
		// bars 2 wide and 10 long.
		float dx = (float) (dotWidth / 2.0);
		float dy = (float) (sy / 2.0);

		Path path = new Path();
		path.moveTo(dx, dy);
		path.lineTo(-dx, dy);
		path.lineTo(-dx, dx);
		path.lineTo(-dy, dx);
		path.lineTo(-dy, -dx);
		path.lineTo(-dx, -dx);
		path.lineTo(-dx, -dy);
		path.lineTo(dx, -dy);
		path.lineTo(dx, -dx);
		path.lineTo(dy, -dx);
		path.lineTo(dy, dx);
		path.lineTo(dx, dx);
		path.lineTo(dx, dy);

		PathDashPathEffect peRotated = new PathDashPathEffect(path, sx, 0,
				PathDashPathEffect.Style.ROTATE);

		setAntiAlias(true);
		setStyle(Style.STROKE);
		setPathEffect(peRotated);
	}
}
