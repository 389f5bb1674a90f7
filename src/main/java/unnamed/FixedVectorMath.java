/*
 * Vector helpers on int arrays whose components are treated as 16.16 fixed-point numbers, with
 * every product taken through FixedMath. Each function writes into an out array supplied by the
 * caller. normalize and normalize2D also return the vector length, and they rescale the input
 * first so the squared length stays inside int range for the square root.
 */
package unnamed;

public final class FixedVectorMath {

	/**
	 * Each component reads only its own index, so out may be the same array as a or b.
	 */
	public static final void subtract(int[] out, int[] a, int[] b) {
		out[0] = a[0] - b[0];
		out[1] = a[1] - b[1];
		out[2] = a[2] - b[2];
	}

	public static final void addScaled(int[] out, int[] a, int[] base, int scale) {
		out[0] = a[0] + FixedMath.mulFixedSafe(base[0], scale);
		out[1] = a[1] + FixedMath.mulFixedSafe(base[1], scale);
		out[2] = a[2] + FixedMath.mulFixedSafe(base[2], scale);
	}

	/**
	 * Only x and y are written; out[2] keeps whatever it held.
	 */
	public static final void addScaledXY(int[] out, int[] a, int[] base, int scale) {
		out[0] = a[0] + FixedMath.mulFixedSafe(base[0], scale);
		out[1] = a[1] + FixedMath.mulFixedSafe(base[1], scale);
	}

	public static final int dot(int[] a, int[] b) {
		return FixedMath.mulFixedSafe(a[0], b[0]) +
				FixedMath.mulFixedSafe(a[1], b[1]) +
				FixedMath.mulFixedSafe(a[2], b[2]);
	}

	/**
	 * out must not be a or b, because out[0] is written before a[0] and b[0] are read again for
	 * out[1] and out[2].
	 */
	public static final void cross(int[] out, int[] a, int[] b) {
		out[0] = FixedMath.mulFixedSafe(a[1], b[2]) - FixedMath.mulFixedSafe(a[2], b[1]);
		out[1] = FixedMath.mulFixedSafe(a[2], b[0]) - FixedMath.mulFixedSafe(a[0], b[2]);
		out[2] = FixedMath.mulFixedSafe(a[0], b[1]) - FixedMath.mulFixedSafe(a[1], b[0]);
	}

	// small vectors are scaled up and large ones down before the square root to keep precision
	public static final int normalize(int[] out, int[] v) {

		// Each square is shifted right by 16 so sum is the squared length in the same fixed-point
		// scale; using long keeps three squares from overflowing.
		long sum = ((long)v[0] * v[0] >> 16) + ((long)v[1] * v[1] >> 16) + ((long)v[2] * v[2] >> 16);
		int n = (int) sum;
		// A squared length of 16 or less (about 0.00024 in this scale) gives a zero vector and
		// length 0 instead of dividing by a root near zero.
		if (sum <= 16L) {
			out[0] = out[1] = out[2] = 0;
			return 0;
		} else  if (sum < 2097152L) {
			// Tracing (65536, 0, 0): sum is 65536, below 2097152, so the components become 2097152
			// and n becomes 67108864, a squared length 1024 times larger; the root is shifted
			// right by 5 to give back the true length.
			int[] varr = new int[]{v[0] << 5, v[1] << 5, v[2] << 5};
			n = (int) (((long)varr[0] * varr[0] >> 16) + ((long)varr[1] * varr[1] >> 16) + ((long)varr[2] * varr[2] >> 16));
			int i = FixedMath.sqrtFixed(n);
			// dim is 65536 divided by the length through divFixed; multiplying each component by
			// it gives the unit vector, and the earlier scaling does not change its direction.
			int dim = FixedMath.divFixed(65536, i);
			out[0] = FixedMath.mulFixedSafe(varr[0], dim);
			out[1] = FixedMath.mulFixedSafe(varr[1], dim);
			out[2] = FixedMath.mulFixedSafe(varr[2], dim);
			return i >> 5;
		} else  if (sum > Integer.MAX_VALUE) {
			// Dividing by 256 toward zero treats negative and positive components alike: -300
			// becomes -1, not the -2 a plain shift gives. The root is shifted left by 8 afterward.
			int[] varr = new int[]{v[0] < 0 ? -(-v[0] >> 8) : v[0] >> 8, v[1] < 0 ? -(-v[1] >> 8) : v[1] >> 8,
					v[2] < 0 ? -(-v[2] >> 8) : v[2] >> 8};
			n = (int) (((long)varr[0] * varr[0] >> 16) + ((long)varr[1] * varr[1] >> 16) + ((long)varr[2] * varr[2] >> 16));
			int i = FixedMath.sqrtFixed(n);
			int dim = FixedMath.divFixed(65536, i);
			out[0] = FixedMath.mulFixedSafe(varr[0], dim);
			out[1] = FixedMath.mulFixedSafe(varr[1], dim);
			out[2] = FixedMath.mulFixedSafe(varr[2], dim);
			return i << 8;
		} else {
			int i = FixedMath.sqrtFixed(n);
			int dim = FixedMath.divFixed(65536, i);
			out[0] = FixedMath.mulFixedSafe(v[0], dim);
			out[1] = FixedMath.mulFixedSafe(v[1], dim);
			out[2] = FixedMath.mulFixedSafe(v[2], dim);
			return i;
		}
	}

	public static final int normalize2D(int[] out, int[] v) {
		// Same four branches as normalize, on two components; a third component is neither read
		// nor written.
		long sum = ((long)v[0] * v[0] >> 16) + ((long)v[1] * v[1] >> 16);
		int n = (int) sum;
		if (sum <= 16L) {
			out[0] = out[1] = 0;
			return 0;

		} else  if (sum < 2097152L) {
			int[] varr = new int[]{v[0] << 5, v[1] << 5};
			int i = FixedMath.sqrtFixed((int) (((long)varr[0] * varr[0] >> 16) + ((long)varr[1] * varr[1] >> 16)));
			int dim = FixedMath.divFixed(65536, i);
			out[0] = FixedMath.mulFixedSafe(varr[0], dim);
			out[1] = FixedMath.mulFixedSafe(varr[1], dim);
			return i >> 5;
		} else  if (sum > Integer.MAX_VALUE) {
			int[] varr = new int[]{v[0] < 0 ? -(-v[0] >> 8) : v[0] >> 8, v[1] < 0 ? -(-v[1] >> 8) : v[1] >> 8};
			int i = FixedMath.sqrtFixed((int) (((long)varr[0] * varr[0] >> 16) + ((long)varr[1] * varr[1] >> 16)));
			int dim = FixedMath.divFixed(65536, i);
			out[0] = FixedMath.mulFixedSafe(varr[0], dim);
			out[1] = FixedMath.mulFixedSafe(varr[1], dim);
			return i << 8;
		} else {
			int i = FixedMath.sqrtFixed(n);
			int dim = FixedMath.divFixed(65536, i);
			out[0] = FixedMath.mulFixedSafe(v[0], dim);
			out[1] = FixedMath.mulFixedSafe(v[1], dim);
			return i;
		}
	}
}
