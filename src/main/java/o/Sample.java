/*
 * Pairs a float value with a position vector; both start at zero.
 */
package o;

import java.io.Serializable;

class Sample implements Serializable {

	private float value = 0;
	Vector3 position = new Vector3();

	public Sample() {
	}

}
