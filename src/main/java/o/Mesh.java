package o;

import java.io.Serializable;

/**
 * A 3D triangle mesh: per triangle three positions and three texture coordinates. The capacity
 * given at creation is a triangle count; the arrays grow when more triangles are added.
 */
public class Mesh implements Serializable {

	private float[] positions;
	private float[] uvs;
	private float[] normals;
	private int triangles;
	private boolean built;

	public Mesh(int capacity) {
		int cap = Math.max(capacity, 1);
		positions = new float[cap * 9];
		uvs = new float[cap * 6];
	}

	/**
	 * A mesh of indexed corners: three coordinates and two texture coordinates per corner, three
	 * indices per triangle. The texture id (-1: none) is not kept; the texture is set by name.
	 */
	public Mesh(float[] corners, float[] texCoords, int[] indices, int textureId) {
		this(indices.length / 3);
		for (int i = 0; i + 2 < indices.length; i += 3) {
			int a = indices[i], b = indices[i + 1], c = indices[i + 2];
			addTexturedTriangle(corners[a * 3], corners[a * 3 + 1], corners[a * 3 + 2], texCoords[a * 2], texCoords[a * 2 + 1],
					corners[b * 3], corners[b * 3 + 1], corners[b * 3 + 2], texCoords[b * 2], texCoords[b * 2 + 1],
					corners[c * 3], corners[c * 3 + 1], corners[c * 3 + 2], texCoords[c * 2], texCoords[c * 2 + 1]);
		}
	}

	/** A copy of the corners of [source]; with [share] both use the same arrays. */
	public Mesh(Mesh source, boolean share) {
		positions = share ? source.positions : source.positions.clone();
		uvs = share ? source.uvs : source.uvs.clone();
		triangles = source.triangles;
	}

	/** An empty mesh that only holds other meshes as its children. */
	public static Mesh createGroup() {
		return new Mesh(1);
	}

	private void ensure() {
		if ((triangles + 1) * 9 > positions.length) {
			int cap = Math.max(positions.length / 9 * 2, triangles + 1);
			float[] p = new float[cap * 9];
			System.arraycopy(positions, 0, p, 0, triangles * 9);
			positions = p;
			float[] t = new float[cap * 6];
			System.arraycopy(uvs, 0, t, 0, triangles * 6);
			uvs = t;
		}
	}

	/** Adds a triangle with texture coordinates; returns its index. */
	public int addTexturedTriangle(float x1, float y1, float z1, float u1, float v1,
			float x2, float y2, float z2, float u2, float v2,
			float x3, float y3, float z3, float u3, float v3) {
		ensure();
		int p = triangles * 9;
		positions[p] = x1; positions[p + 1] = y1; positions[p + 2] = z1;
		positions[p + 3] = x2; positions[p + 4] = y2; positions[p + 5] = z2;
		positions[p + 6] = x3; positions[p + 7] = y3; positions[p + 8] = z3;
		int t = triangles * 6;
		uvs[t] = u1; uvs[t + 1] = v1;
		uvs[t + 2] = u2; uvs[t + 3] = v2;
		uvs[t + 4] = u3; uvs[t + 5] = v3;
		built = false;
		return triangles++;
	}

	/** Adds an untextured triangle (texture coordinates 0); returns its index. */
	public int addTriangle(float x1, float y1, float z1, float x2, float y2, float z2,
			float x3, float y3, float z3) {
		return addTexturedTriangle(x1, y1, z1, 0, 0, x2, y2, z2, 0, 0, x3, y3, z3, 0, 0);
	}

	/** Adds a triangle of three corners, each with its texture coordinates; returns its index. */
	public int addTriangle(Vector3 a, float ua, float va, Vector3 b, float ub, float vb,
			Vector3 c, float uc, float vc) {
		return addTexturedTriangle(a.x, a.y, a.z, ua, va, b.x, b.y, b.z, ub, vb, c.x, c.y, c.z, uc, vc);
	}

	/**
	 * Finishes the mesh: trims the arrays to the triangles added and, when asked, computes one
	 * unit face normal per corner (counter-clockwise corners face the viewer).
	 */
	public void build(boolean computeNormals) {
		if (positions.length != triangles * 9) {
			float[] p = new float[triangles * 9];
			System.arraycopy(positions, 0, p, 0, p.length);
			positions = p;
			float[] t = new float[triangles * 6];
			System.arraycopy(uvs, 0, t, 0, t.length);
			uvs = t;
		}
		if (computeNormals) {
			normals = new float[triangles * 9];
			for (int i = 0; i < triangles; i++) {
				int p = i * 9;
				float ax = positions[p + 3] - positions[p], ay = positions[p + 4] - positions[p + 1],
						az = positions[p + 5] - positions[p + 2];
				float bx = positions[p + 6] - positions[p], by = positions[p + 7] - positions[p + 1],
						bz = positions[p + 8] - positions[p + 2];
				float nx = ay * bz - az * by, ny = az * bx - ax * bz, nz = ax * by - ay * bx;
				float len = (float) Math.sqrt(nx * nx + ny * ny + nz * nz);
				if (len > 0) {
					nx /= len; ny /= len; nz /= len;
				}
				for (int k = 0; k < 3; k++) {
					normals[p + k * 3] = nx;
					normals[p + k * 3 + 1] = ny;
					normals[p + k * 3 + 2] = nz;
				}
			}
		}
		built = true;
	}

	private String name;
	private int group;
	private float rotX, rotY, rotZ;
	private float[] bounds;

	/** One mesh holding the triangles of all the given meshes, in order. */
	public static Mesh combine(Mesh[] meshes) {
		int total = 0;
		for (Mesh m : meshes) {
			total += m.triangles;
		}
		Mesh result = new Mesh(total);
		for (Mesh m : meshes) {
			System.arraycopy(m.positions, 0, result.positions, result.triangles * 9, m.triangles * 9);
			System.arraycopy(m.uvs, 0, result.uvs, result.triangles * 6, m.triangles * 6);
			result.triangles += m.triangles;
		}
		return result;
	}

	public void setName(String name) {
		this.name = name;
	}

	public void setGroup(int group) {
		this.group = group;
	}

	public void setRotationX(float angle) {
		rotX = angle;
	}

	public void setRotationY(float angle) {
		rotY = angle;
	}

	public void setRotationZ(float angle) {
		rotZ = angle;
	}

	/** Turns the corners by the rotation set (z, then y, then x) and clears the rotation. */
	public void resetTransform() {
		Vector3 angles = new Vector3(rotX, rotY, rotZ);
		Vector3 corner = new Vector3();
		for (int p = 0; p < triangles * 9; p += 3) {
			corner.set(positions[p], positions[p + 1], positions[p + 2]);
			Vector3 r = corner.rotate(angles);
			positions[p] = r.x;
			positions[p + 1] = r.y;
			positions[p + 2] = r.z;
		}
		rotX = rotY = rotZ = 0;
		built = false;
	}

	/** Moves every corner by the given offset. */
	public void translate(float dx, float dy, float dz) {
		offset(dx, dy, dz);
		position.add(dx, dy, dz);
	}

	/** Moves the mesh by the given offset, as {@link #translate(float, float, float)}. */
	public void translate(Vector3 d) {
		translate(d.x, d.y, d.z);
	}

	/** Moves every corner by the given offset; the mesh's position stays where it is. */
	public void offset(float dx, float dy, float dz) {
		for (int p = 0; p < triangles * 9; p += 3) {
			positions[p] += dx;
			positions[p + 1] += dy;
			positions[p + 2] += dz;
		}
		built = false;
	}

	// Its place in a scene: the sum of its translations, a rotation, children and how it is drawn.
	private final Vector3 position = new Vector3();
	private final Matrix4 rotation = new Matrix4();
	private Vector3 axis = new Vector3(0, 1, 0);
	private final java.util.ArrayList<Mesh> children = new java.util.ArrayList<>();
	private String texture;
	private Color2 color = new Color2(255, 255, 255);
	private int alpha = 255;
	private int drawMode;
	private boolean visible = true;
	private boolean billboard;
	private Object userData;

	public Vector3 getPosition() {
		return new Vector3(position);
	}

	/** Moves the mesh to [p]. */
	public void setPosition(Vector3 p) {
		translate(p.x - position.x, p.y - position.y, p.z - position.z);
	}

	/** Moves the mesh back to the origin. */
	public void resetPosition() {
		setPosition(Vector3.ZERO);
	}

	public void resetRotation() {
		rotation.setIdentity();
	}

	public void rotateX(float angle) {
		rotation.rotateX(angle);
	}

	public void rotateZ(float angle) {
		rotation.rotateZ(angle);
	}

	public void rotate(float angle, Vector3 around) {
		rotation.rotate(around, angle);
	}

	/** The rotation about the y axis, turned into the corners by {@link #resetTransform()}. */
	public void setRotation(float angle) {
		setRotationY(angle);
	}

	/** The rotation about the x axis, turned into the corners by {@link #resetTransform()}. */
	public void setTilt(float angle) {
		setRotationX(angle);
	}

	public Vector3 getAxis() {
		return new Vector3(axis);
	}

	public void setAxis(Vector3 axis) {
		this.axis = new Vector3(axis);
	}

	/** The rotation and then the translation of the mesh. */
	public Matrix4 getTransform() {
		Matrix4 m = rotation.copy();
		m.translate(position);
		return m;
	}

	/** The transform is read when the mesh is drawn; nothing to apply before. */
	public void commitTransform() {
	}

	public void addChild(Mesh child) {
		if (!children.contains(child)) {
			children.add(child);
		}
	}

	public void setTexture(String name) {
		texture = name;
	}

	public void setColor(int red, int green, int blue) {
		color = new Color2(red, green, blue);
	}

	public void setAlpha(int alpha) {
		this.alpha = alpha;
	}

	public void setDrawMode(int mode) {
		drawMode = mode;
	}

	public void setVisible(boolean visible) {
		this.visible = visible;
	}

	/** A billboard always faces the camera. */
	public void setBillboard(boolean billboard) {
		this.billboard = billboard;
	}

	public void setUserData(Object data) {
		userData = data;
	}

	/** Takes the name, texture, colour and drawing of [other]. */
	public void copyFrom(Mesh other) {
		name = other.name;
		texture = other.texture;
		color = other.color;
		alpha = other.alpha;
		drawMode = other.drawMode;
		visible = other.visible;
	}

	/** Texture coordinates are given; nothing to prepare before {@link #build()}. */
	public void prepare() {
	}

	/** Finishes the mesh with its normals. */
	public void build() {
		build(true);
	}

	/** Updates the box around the corners after a change. */
	public void update() {
		updateBounds();
	}

	public void updateNormals() {
		build(true);
	}

	/** Computes the box around the corners: min x, y, z then max x, y, z. */
	public void updateBounds() {
		float[] b = {Float.MAX_VALUE, Float.MAX_VALUE, Float.MAX_VALUE,
				-Float.MAX_VALUE, -Float.MAX_VALUE, -Float.MAX_VALUE};
		for (int p = 0; p < triangles * 9; p += 3) {
			for (int k = 0; k < 3; k++) {
				b[k] = Math.min(b[k], positions[p + k]);
				b[k + 3] = Math.max(b[k + 3], positions[p + k]);
			}
		}
		bounds = b;
	}

	/** Rebuilds the mesh after its corners changed: trimmed arrays, normals and bounds. */
	public void refresh() {
		build(true);
		updateBounds();
	}
}
