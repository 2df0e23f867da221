package org.proj4;

import java.util.LinkedHashMap;

import o.NativeLibraries;
import o.ProjectionData;

/**
 * Base class for coordinate projections. The transformation itself is done
 * in native code.
 */

@Deprecated
public abstract class Projections {
	
	/**
	 * Multiplying by this converts degrees to radians, e.g. 180 becomes π.
	 */
	double DEG_TO_RAD = Math.PI / 180;

	double RAD_TO_DEG = 180 / Math.PI;

	protected String definition = null;

	private LinkedHashMap parameters = null;

	static {
		NativeLibraries.INSTANCE.loadProj();
	}
	
    /**
     * Transforms {@code pointsCount} points of the given data from the source projection into this projection.
     * @param src source projection
     * @param data the coordinate arrays, transformed in place
     * @param dataOffset the offset of the first coordinate
     * @param pointsCount number of points to transform
     */
	public void transformPoints(Projections src, ProjectionData data, long dataOffset, int pointsCount) {
		// Source and target projections are passed by their definition strings; the arrays in data
		// are overwritten with the result.
		transform(data.x, data.y,data.z, src.definition, this.definition, dataOffset, pointsCount);
	}
	
	@Deprecated
	public abstract void projectForward(ProjectionData data);
	
	@Deprecated
	public abstract void projectInverse(ProjectionData data);
	
	@Deprecated
	protected void toRadians(double[] ox, double[] oy) {
		// Iterates by ox.length, so oy must be at least as long or an
		// ArrayIndexOutOfBoundsException is thrown; both arrays change in place.
		for (int i = 0; i < ox.length; i++) {
			ox[i] *= this.DEG_TO_RAD;
			oy[i] *= this.DEG_TO_RAD;
		}
		return;
	}
	
	@Deprecated
	protected void toDegrees(double[] ox, double[] oy) {
		for (int i = 0; i < ox.length; i++) {
			ox[i] *= this.RAD_TO_DEG;
			oy[i] *= this.RAD_TO_DEG;
		}
		return;
	}
		
	/**
	 * does the actual transformation. 
	 */
	@Deprecated
	protected native void transform(double[] width, double[] height, final double[] z, String defFrom, String defTo, long index, int count);

}
