package o;

import static java.lang.Math.abs;
import static java.lang.Math.atan2;
import static java.lang.Math.max;
import static java.lang.Math.min;
import static java.lang.Math.sqrt;

import android.view.MotionEvent;
import app.Logger4;

/**
 * Helper class for handling multi-finger touch events.
 * Provides preliminary assessment of the impending gesture; returning true in
 * isGestureBlocked forces the rotation mode.
 */
public class MapGestureListener
{
	public enum GestureMode
	{NO_MODE, ROTATION, SCALE, SLIDE_Y}

	public static final float SLOP;

	static
	{
		// Resolved reflectively from o.access$300.read(25)
		try
		{
			float slop;
			try
			{
				Object[] args = {25.0F};
				slop = (Float) Class.forName("o.access$300").getMethod("read", float.class)
						.invoke(null, args);
			}
			catch (Throwable ex)
			{
				// Reflection wraps failures thrown inside read. The cause is rethrown so the
				// original exception surfaces.
				Throwable cause = ex.getCause();
				if (cause != null)
					throw cause;
				throw ex;
			}
			SLOP = slop;
		}
		catch (Throwable ex)
		{ throw rethrow(ex); }
	}

	private boolean multiTouch = false;
	private GestureMode currentMode = GestureMode.NO_MODE;
	private double startDistance = 0;
	private double startAngle = 0;
	private double previousAngle = 0;
	private float prevX0, prevY0, prevX1, prevY1;
	private float totalDx0, totalDx1, totalDy0, totalDy1;
	private double totalRotation;

	public boolean isMultiTouch()
	{ return multiTouch; }

	public GestureMode getCurrentMode()
	{ return currentMode; }

	public float getPrevCenterX()
	{ return (prevX0 + prevX1) / 2; }

	public float getPrevCenterY()
	{ return (prevY0 + prevY1) / 2; }

	public double getStartDistance()
	{ return startDistance; }

	public double getStartAngle()
	{ return startAngle; }

	public double getPreviousAngle()
	{ return previousAngle; }

	/** Angle between the two fingers now (radians, as getStartAngle). */
	public double getCurrentAngle()
	{ return previousAngle; }

	/** Distance between the two fingers when the gesture started (the scale of Event at start). */
	public double getStartScale()
	{ return startDistance; }

	/** Point between the two fingers, where a pinch zooms. */
	public float getFocusX()
	{ return getPrevCenterX(); }

	public float getFocusY()
	{ return getPrevCenterY(); }

	/**
	 * Feeds a touch of a view: a second finger starts the gesture (onGestureStart), each move
	 * goes to onMove, onRotate and onScale, a finger lifting ends it (onGestureEnd). While no mode
	 * is set, a rotate or scale step that returns true sets its mode.
	 */
	public void processEvent(MotionEvent event, float totalRotation)
	{
		TouchState state = handleEvent(event, totalRotation);
		if (state == null)
			return;
		Event step = new Event(state);
		switch (event.getAction() & MotionEvent.ACTION_MASK)
		{
			case MotionEvent.ACTION_POINTER_DOWN:
				onGestureStart(step);
				break;
			case MotionEvent.ACTION_MOVE:
				onMove(step);
				boolean rotated = onRotate(step);
				boolean scaled = onScale(step);
				if (currentMode == GestureMode.NO_MODE && rotated)
					currentMode = GestureMode.ROTATION;
				else if (currentMode == GestureMode.NO_MODE && scaled)
					currentMode = GestureMode.SCALE;
				break;
			case MotionEvent.ACTION_POINTER_UP:
				onGestureEnd(step);
				break;
		}
	}

	public void onGestureStart(Event event)
	{}

	public void onGestureEnd(Event event)
	{}

	/** The two fingers moved together; true if the step was used. */
	public boolean onMove(Event event)
	{ return false; }

	/** The fingers turned; true to keep the gesture a rotation. */
	public boolean onRotate(Event event)
	{ return false; }

	/** The fingers spread or closed; true to keep the gesture a pinch. */
	public boolean onScale(Event event)
	{ return false; }

	/**
	 * Processes the supplied event and returns the resulting touch state.
	 * Returns null for events with fewer than two pointers.
	 */
	public TouchState handleEvent(MotionEvent event, float totalRotation)
	{
		if (event.getPointerCount() <= 1)
		{
			// A single remaining pointer ends the gesture and resets the mode.
			multiTouch = false;
			currentMode = GestureMode.NO_MODE;
			return null;
		}
		try
		{
			TouchState result = new TouchState();
			float x0 = event.getX(0);
			float y0 = event.getY(0);
			float x1 = event.getX(1);
			float y1 = event.getY(1);
			float diffX = x0 - x1;
			float diffY = y0 - y1;
			// Only pointers 0 and 1 are used. Further pointers are ignored.
			result.distance = (float) sqrt(diffX * diffX + diffY * diffY);

			switch (event.getAction() & MotionEvent.ACTION_MASK)
			{
				case MotionEvent.ACTION_POINTER_DOWN:
					multiTouch = true;
					currentMode = GestureMode.NO_MODE;
					// degrees to radians
					this.totalRotation = totalRotation / 57.29577951308232;
					totalDx0 = totalDx1 = totalDy0 = totalDy1 = 0;
					startDistance = result.distance;
					startAngle = previousAngle = atan2(x1 - x0, y1 - y0);
					onGestureStart(result);
					break;
				case MotionEvent.ACTION_MOVE:
					result.dx0 = x0 - prevX0;
					result.dx1 = x1 - prevX1;
					result.dy0 = y0 - prevY0;
					result.dy1 = y1 - prevY1;
					double angle = atan2(x1 - x0, y1 - y0);
					// Rotation adds per-event deltas to the caller's starting rotation instead of
					// measuring from startAngle.
					double delta = angle - previousAngle;
					if (delta > Math.PI)
						delta -= 2 * Math.PI;
					else if (delta < -Math.PI)
						delta += 2 * Math.PI;
					this.totalRotation += delta;
					previousAngle = angle;
					// radians to degrees
					result.rotation = (float) ((this.totalRotation) * 57.29577951308232);
					result.totalDx0 = (totalDx0 += result.dx0);
					result.totalDx1 = (totalDx1 += result.dx1);
					result.totalDy0 = (totalDy0 += result.dy0);
					result.totalDy1 = (totalDy1 += result.dy1);
					// Modes are sticky. ROTATION never leaves once reached, and SLIDE_Y or SCALE
					// persist unless a check earlier in determineMode wins.
					currentMode = determineMode(result);
					break;
				case MotionEvent.ACTION_POINTER_UP:
					multiTouch = false;
					startDistance = 0;
					onGestureEnd(result);
			}
			// Previous positions update on every multi-pointer event, so the first MOVE measures
			// from the POINTER_DOWN positions.
			prevX0 = x0;
			prevY0 = y0;
			prevX1 = x1;
			prevY1 = y1;
			return result;
		}
		catch (Exception ex)
		{ Logger4.e(ex, "MultiTouchHandler", "handleEvent(" + event + ")"); }
		// On error an empty state is returned rather than null, so callers can tell it apart from
		// the single-pointer case.
		return new TouchState();
	}

	private GestureMode determineMode(TouchState event)
	{
		if (isGestureBlocked(event) || this.currentMode == GestureMode.ROTATION)
			return GestureMode.ROTATION;

		if (!Float.isNaN(event.getSpread())
		&&  (canSlide(event) || this.currentMode == GestureMode.SLIDE_Y))
			return GestureMode.SLIDE_Y;

		if (canScale(event) || this.currentMode == GestureMode.SCALE)
			return GestureMode.SCALE;
		return GestureMode.NO_MODE;
	}

	public boolean isGestureBlocked(TouchState event)
	{ return false; }

	public void onGestureStart(TouchState state)
	{}

	public void onGestureEnd(TouchState state)
	{}

	public boolean canSlide(TouchState event)
	{ return false; }

	public boolean canScale(TouchState event)
	{ return false; }

	// Rethrows any throwable without declaring it
	@SuppressWarnings("unchecked")
	private static <T extends Throwable> RuntimeException rethrow(Throwable thrown) throws T
	{
		// The cast is erased, so the throwable leaves unwrapped. The return type lets callers
		// write throw rethrow(ex).
		throw (T) thrown;
	}

	/**
	 * One step of a two-finger gesture: scale is the distance between the fingers (px), angle the
	 * rotation (degrees, from the rotation given at start), the deltas how far the fingers moved
	 * together since the last step.
	 */
	public static class Event
	{
		public final float scale;
		public final float angle;
		private final float deltaX, deltaY;

		Event(TouchState state)
		{
			this.scale = state.distance;
			this.angle = state.rotation;
			this.deltaX = state.getCenterX();
			this.deltaY = state.getCenterY();
		}

		public float getDeltaX()
		{ return deltaX; }

		public float getDeltaY()
		{ return deltaY; }
	}

	public static class TouchState
	{
		public float dx0, dx1, dy0, dy1;
		public float rotation, distance;
		public float totalDx0, totalDx1, totalDy0, totalDy1;

		public float getCenterX()
		{ return (dx0 + dx1) / 2; }

		public float getCenterY()
		{ return (dy0 + dy1) / 2; }

		public float getSpread()
		{
			// The two sides are equal only when both totals share a sign or one is zero. For
			// example, -10 and 10 give 0 against 20, so NaN is returned.
			if (abs(totalDy0 + totalDy1) != abs(totalDy0) + abs(totalDy1))
				return Float.NaN;
			// Example: totals 30 and 10 give 15 > 10, so NaN. Totals 20 and 12 give 10 <= 12, so
			// the method returns 16.
			if (max(abs(totalDy0), abs(totalDy1)) / 2 > min(abs(totalDy0), abs(totalDy1)))
				return Float.NaN;  // Fingers moved too unevenly.
			return (totalDy0 + totalDy1) / 2;
		}
	}
}
