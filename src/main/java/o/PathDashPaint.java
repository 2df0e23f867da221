/*
 * Anti-aliased stroke paint that stamps the given path along a line every space points, rotated to
 * follow it. Width and space are scaled by Dimens.toPx.
 */
package o;

import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.PathDashPathEffect;

public class PathDashPaint extends Paint {
	public PathDashPaint(Path path, int color, float width, float space) {
		super();
		setAntiAlias(true);
		setColor(color);
		setStyle(Style.STROKE);
		setStrokeWidth(Dimens.toPx(width));
		this.setPathEffect(new PathDashPathEffect(path, Dimens.toPx(space), 0,
				PathDashPathEffect.Style.ROTATE));
	}
}
