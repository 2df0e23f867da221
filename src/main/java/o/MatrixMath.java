package o;

class MatrixMath {
	/**
	 * Multiply the matrix a by the matrix b and return the result in out
	 */
	static final float[] multiply(float[] out, float[] b, float[] a) {
		// a is copied to locals before any write, so out may be the same array as a.
		float a00 = a[0], a01 = a[1], a02 = a[2], a03 = a[3];
		float a10 = a[4], a11 = a[5], a12 = a[6], a13 = a[7];
		float a20 = a[8], a21 = a[9], a22 = a[10], a23 = a[11];
		float a30 = a[12], a31 = a[13], a32 = a[14], a33 = a[15];

		// Cache only the current column of the second matrix
		for (int i = 0; i < 4; i++) {
			// Column i of b is read before only column i of out is written, so out may also be b.
			float b0 = b[i], b1 = b[i + 4], b2 = b[i + 8], b3 = b[i + 12];
			out[i] = a00*b0 + a01*b1 + a02*b2 + a03*b3;
			out[i + 4] = a10*b0 + a11*b1 + a12*b2 + a13*b3;
			out[i + 8] = a20*b0 + a21*b1 + a22*b2 + a23*b3;
			out[i + 12] = b0*a30 + b1*a31 + b2*a32 + b3*a33;
		}
		return out;
	}

}
