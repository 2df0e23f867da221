package o;

import android.content.Context;
import android.graphics.Path;
import android.util.AttributeSet;

public abstract class PathGenerator
{
	public PathGenerator() {}
	/**
	 * Ignores both of its arguments.
	 */
	public PathGenerator(Context context,AttributeSet attrs){}
	
	/**
	 * Builds the path between the point (x1, y1) and the point (x2, y2).
	 */
	public abstract Path createPath(float x1,float y1,float x2,float y2);
}
