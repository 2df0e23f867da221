/*
 * Builds triangle meshes: a flat textured grid, and closed surfaces of revolution. createLathe
 * samples a half-ellipse profile, and buildLathe sweeps it around the vertical axis into segments.
 * buildLathe then stitches pole caps and quad bands between neighbouring segments. Each factory
 * sizes its Mesh up front, with room for at least the triangles it will add, and fills it with
 * addTriangle or addTexturedTriangle calls.
 */
package o;

public class MeshFactory { 

	private static final float HALF_SQRT2 = ((float)Math.sqrt(2.0) / 2f);

	public static Mesh createPlane(int subdiv, float size) {
		// Centres the grid on the origin: with subdiv 2 and size 10, start is -10, so cells begin
		// at x = -10 and 0 and the grid spans -10 to 10. Each cell is size wide and covers
		// 1/subdiv of the texture.
		float start = -size * subdiv * 0.5f;
		float step = 1f / subdiv;

		// Capacity holds the 2·subdiv² triangles emitted below plus eight spare.
		int cnt = 4 + 4;
		cnt = cnt + (subdiv * subdiv) * 2;
		Mesh plane = new Mesh(cnt);

		float y = start;
		float v = 0f;
		for (int i = 0; i < subdiv; i++) {
			float x = start;
			float u = 0f;
			for (int j = 0; j < subdiv; j++) {
				// the clamped coordinate is only used for the triangles, the unclamped one is carried on
				float nu = u + step;
				float ru = nu;
				// Adding step repeatedly can drift a hair above 1 in the last column, so the clamp
				// keeps texture coordinates within range.
				if (ru > 1f) {
					ru = 1f;
				}
				float rv = v + step;
				if (rv > 1f) {
					rv = 1f;
				}
				// Splits the cell along its diagonal from (x, y+size) to (x+size, y); both
				// triangles share those two corners and their texture coordinates.
				plane.addTexturedTriangle(x, y, 0, u, v, x, y + size, 0, u, rv, x + size, y, 0, ru, v);
				plane.addTexturedTriangle(x, y + size, 0, u, rv, x + size, y + size, 0, ru, rv, x + size, y, 0, ru, v);
				u = nu;
				x = x + size;
			}
			v = v + step;
			y = y + size;
		}

		return plane;
	}

	public static Mesh createSphere(float radius) {
		// Twenty segments and twenty profile points by default.
		return createSphere(20, radius);
	}

	public static Mesh createSphere(int subdiv, float radius) {
		return createLathe(subdiv, radius, 1f);
	}

	public static Mesh createLathe(int subdiv, float radius, float height) {
		Vector3[] axis = new Vector3[subdiv];

		// profile points on a half circle, excluding the two poles
		for (int i = 0; i < subdiv; i++) {
			// Angles lie strictly between 0 and π: with subdiv 20 the first is π/21 and the last
			// 20π/21, so no profile point lands on a pole.
			double b = ((i + 1f) / (subdiv + 1f)) * (float)Math.PI;
			float r = 0.5f;
			// The profile has radius 0.5 and half-height 0.5·height; buildLathe scales by
			// radius·2, so createSphere (height 1) spans ±radius on each axis.
			Vector3 v = Vector3.of((float)Math.sin(b) * r, (float)Math.cos(b) * 0.5f * height, 0);
			axis[i] = v;
		}

		return buildLathe(subdiv, axis, radius * 2f, height);
	}

	private static final Mesh buildLathe(int subdiv, Vector3[] axis, float radius, float height) {
		int helper = subdiv << 1;
		// Two cap triangles per segment, plus two per quad in each of the axis.length−1 bands,
		// plus one spare: 20 segments of 20 points give 40 + 760 + 1 = 801.
		int amount = helper + (axis.length - 1) * helper + 1;

		Mesh mesh = new Mesh(amount);
		// Segment i's profile point j sits at index 2 + i·axis.length + j; with 20 points per
		// segment that makes 402 entries.
		Vector3[] vertices = new Vector3[2 + subdiv * axis.length];

		// the two poles come first
		vertices[0] = Vector3.of(0f, 0.5f * height, 0f);
		vertices[1] = Vector3.of(0f, -0.5f * height, 0f);

		// the profile rotated around the y axis, one copy per segment
		int pos = 2;
		for (int i = 0; i < subdiv; i++) {
			for (int j = 0; j < axis.length; j++) {
				vertices[pos] = axis[j].rotate(Vector3.of(0, ((float)i / (float)subdiv) * 2f * (float)Math.PI, 0));
				pos++;
			}
		}

		// caps connecting the poles to the first and last profile points
		for (int i = 0; i < subdiv; i++) {
			// t is the first profile point of segment i, nearest the top pole since cos(b) is
			// largest there. u is the same point in the next segment, and the modulo wraps the
			// last segment back to 0 so the surface closes.
			int t = ((i % subdiv) * axis.length) + 2;
			int u = (((i + 1) % subdiv) * axis.length) + 2;

			mesh.addTriangle(radius * vertices[0].x, radius * vertices[0].y, radius * vertices[0].z, radius * vertices[u].x, radius * vertices[u].y, radius * vertices[u].z, radius * vertices[t].x, radius * vertices[t].y, radius * vertices[t].z);

			// tt and uu are the last profile points, next to the bottom pole.
			int tt = t + axis.length - 1;
			int uu = u + axis.length - 1;

			// Corner order is the reverse of the top cap's: pole, this segment, next segment.
			mesh.addTriangle(radius * vertices[1].x, radius * vertices[1].y, radius * vertices[1].z, radius * vertices[tt].x, radius * vertices[tt].y, radius * vertices[tt].z, radius * vertices[uu].x, radius * vertices[uu].y, radius * vertices[uu].z);
		}

		// two triangles per quad between neighbouring segments
		for (int i = 0; i < axis.length - 1; i++) {
			for (int j = 0; j < subdiv; j++) {
				// t0 and t1 are neighbouring profile points i and i+1 in segment j; u0 and u1 are
				// the same pair in segment j+1, wrapping to 0.
				int t0 = ((j % subdiv) * axis.length) + i + 2;
				int t1 = t0 + 1;

				int u0 = (((j + 1) % subdiv) * axis.length) + i + 2;
				int u1 = u0 + 1;

				// The quad t0-u0-u1-t1 is split along its t0-u1 diagonal into two triangles.
				mesh.addTriangle(radius * vertices[t0].x, radius * vertices[t0].y, radius * vertices[t0].z, radius * vertices[u1].x, radius * vertices[u1].y, radius * vertices[u1].z, radius * vertices[t1].x, radius * vertices[t1].y, radius * vertices[t1].z);

				mesh.addTriangle(radius * vertices[t0].x, radius * vertices[t0].y, radius * vertices[t0].z, radius * vertices[u0].x, radius * vertices[u0].y, radius * vertices[u0].z, radius * vertices[u1].x, radius * vertices[u1].y, radius * vertices[u1].z);
			}
		}

		return mesh;
	}
}
