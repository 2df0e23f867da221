/*
 * Anti-aliased stroke paints whose widths are in points and scaled with Dimens.toPx. Each
 * constructor chains down to the width-only one, then adds cap, join, miter limit, optional dashes
 * and color.
 */
package o;

import android.graphics.DashPathEffect;
import android.graphics.Paint;

public class StrokePaint extends Paint {
	public StrokePaint(float width, int color) {
		this(width);
		setColor(color);

	}

	public StrokePaint(float width) {
		setAntiAlias(true);
		setStrokeWidth(Dimens.toPx(width));
		setStyle(Style.STROKE);
	}

	public StrokePaint(float width, float[] interval, int color) {
		// Defaults are butt caps, miter joins, an unscaled miter limit of 10 and phase 0.
		this(width, Cap.BUTT, Join.MITER, 10, interval, 0, color);
	}

	public StrokePaint(float width, Cap cap, Join join, float miter, float[] interval, float phase, int color) {

		this(width, cap, join, miter, interval, phase);
		setColor(color);

	}

	public StrokePaint(float width, Cap cap, Join join, float miter, float[] interval, float phase) {
		this(width);

		setStrokeCap(cap);
		setStrokeJoin(join);
		setStrokeMiter(miter);

		// A null interval gives a solid line. The interval lengths and the phase are in points
		// and are scaled.
		if (interval != null) {
			// At the default scale of 2, interval {4, 2} becomes {8, 4}: 8 pixels drawn, then 4
			// skipped.
			float[] scaled = new float[interval.length];
			for (int i = 0; i < interval.length; i++)
				scaled[i] = Dimens.toPx(interval[i]);
			this.setPathEffect(new DashPathEffect(scaled, Dimens.toPx(phase)));
		}
	}
}
