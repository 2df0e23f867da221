/*
 * Stores an RGBA color as 0–255 integers clamped into range, plus a matching 0–1 float copy of
 * each channel. The constructors and set run the same clamp-then-normalize steps, so both forms
 * agree after either call, and the float getters return the cached copy without dividing again.
 */
package o;

import java.io.Serializable;

public class Color2 implements Serializable {

	public final static Color2 BLACK = new Color2(0, 0, 0);
	public final static Color2 WHITE = new Color2(255, 255, 255);
	public final static Color2 RED = new Color2(255, 0, 0);
	public final static Color2 GREEN = new Color2(0, 255, 0);
	public final static Color2 BLUE = new Color2(0, 0, 255);

	/**
	 * Multiplying by this maps 0..255 onto 0..1; for example 128 becomes about 0.502.
	 */
	private final static float INT_NORMALIZE_FACTOR = 1f / 255f;

	int red = 0, green = 0, blue = 0, alpha = 0;
	float floatRed = 0, floatGreen = 0, floatBlue = 0, floatAlpha = 0;

	/**
	 * Leaves every channel at 0, including alpha, unlike the three-argument constructor, which
	 * makes the color opaque.
	 */
	public Color2() {
	}

	public Color2(int red, int green, int blue, int alpha) {
		// Clamps each input into 0..255 before the float copy is derived, so 300 becomes 255 and
		// -4 becomes 0.
		this.red = java.lang.Math.max(0, java.lang.Math.min(255, red));
		this.green = java.lang.Math.max(0, java.lang.Math.min(255, green));
		this.blue = java.lang.Math.max(0, java.lang.Math.min(255, blue));
		this.alpha = java.lang.Math.max(0, java.lang.Math.min(255, alpha));

		this.floatRed = this.red * INT_NORMALIZE_FACTOR;
		this.floatGreen = this.green * INT_NORMALIZE_FACTOR;
		this.floatBlue = this.blue * INT_NORMALIZE_FACTOR;
		this.floatAlpha = this.alpha * INT_NORMALIZE_FACTOR;
	}

	public Color2(int red, int green, int blue) {
		// An alpha of 255 gives a floatAlpha of 1.
		this(red, green, blue, 255);
	}

	/**
	 * Changes this instance in place, using the same clamping and normalizing as the four-argument
	 * constructor.
	 */
	public void set(int red, int green, int blue, int alpha) {
		this.red = java.lang.Math.max(0, java.lang.Math.min(255, red));
		this.green = java.lang.Math.max(0, java.lang.Math.min(255, green));
		this.blue = java.lang.Math.max(0, java.lang.Math.min(255, blue));
		this.alpha = java.lang.Math.max(0, java.lang.Math.min(255, alpha));

		this.floatRed = this.red * INT_NORMALIZE_FACTOR;
		this.floatGreen = this.green * INT_NORMALIZE_FACTOR;
		this.floatBlue = this.blue * INT_NORMALIZE_FACTOR;
		this.floatAlpha = this.alpha * INT_NORMALIZE_FACTOR;
	}

	public float floatRed() {
		return floatRed;
	}

	public float floatBlue() {
		return floatBlue;
	}

	public float floatGreen() {
		return floatGreen;
	}

	public float floatAlpha() {
		return floatAlpha;
	}

	public int red() {
		return red;
	}

	public int green() {
		return green;
	}

	public int blue() {
		return blue;
	}


	// Writes the RGB components as floats; the alpha slot is always 1.
	void toArray(float[] array) {
		array[0] = floatRed;
		array[1] = floatGreen;
		array[2] = floatBlue;
		array[3] = 1f;
	}

}
