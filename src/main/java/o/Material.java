/*
 * Holds a mesh's render settings (draw count, mode, color, alpha, lighting and transparency flags)
 * and returns them through accessors.
 */
package o;

import java.io.Serializable;
import java.nio.FloatBuffer;

public class Material implements Serializable {


	private int count, mode;
	private float alpha, scale;
	private boolean lit;
	private boolean transparent;
	private Color2 color;
	private Mesh mesh;
	private NativeFloatBuffer nativeBuffer;

	public int count() {
		// A scale of exactly 1 returns the count unchanged; any other scale truncates, so a count
		// of 10 with a scale of 0.25 gives 2.
		if (scale == 1) {
			return count;
		}
		return (int) (count * scale);
	}

	public Color2 color() {
		return color;
	}

	FloatBuffer floatBuffer() {
		return nativeBuffer.floatBuffer;
	}

	public float alpha() {
		return alpha;
	}

	public int mode() {
		return mode;
	}

	public boolean isLit() {
		return lit;
	}

	public boolean isTransparent() {
		return transparent;
	}

	public Mesh mesh() {
		return mesh;
	}

}
