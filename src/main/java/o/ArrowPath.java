/*
 * Builds an open chevron path whose tip sits at (6, 0) points, pointing along positive x.
 */
package o;

import android.graphics.Path;

public class ArrowPath {

	public static Path create() {
		Path path = new Path();
		path.moveTo(0, Dimens.toPx(5));
		path.lineTo(Dimens.toPx(6), 0);
		path.lineTo(0, Dimens.toPx(-5));
		return path;
	}

}
