package o;

import java.io.IOException;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.io.Serializable;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

public final class VertexWriter implements Serializable
{
	/**
	 * Number of valid entries in the coordinate and normal arrays; most loops stop here rather
	 * than at the array length.
	 */
	int vertexCount;
	/**
	 * Length of vertexIds, and the basis for the face table, which gets capacity / 3 + 1 rows.
	 */
	int capacity;
	int faceCount;
	int spare;
	/**
	 * Maps a face corner index to a slot in xs/ys/zs, so faces[i][j] reaches coordinates as
	 * xs[vertexIds[faces[i][j]]].
	 */
	int[] vertexIds;
	float[] xs;
	float[] ys;
	float[] zs;
	float[] nxs;
	float[] nys;
	float[] nzs;
	/**
	 * Each row holds three corner indices into vertexIds, and only the first faceCount rows are
	 * read.
	 */
	int[][] faces;
	/**
	 * When nonzero, computeBounds scans only the first limit vertices instead of vertexCount.
	 */
	int limit;
	boolean normalsReady;
	int growable;
	/**
	 * When true, clearNormalsIfUnshared leaves the normal arrays alone.
	 */
	private boolean locked;
	/**
	 * Each entry is four floats: the tangent's x, y and z, then a handedness sign of 1 or -1
	 * written by calculateTangents.
	 */
	float tangents[][]; //fill this array on demand when requested
	boolean tangentsReady;
	
	
	/**
	 * Bit value 1 drops the normals when writing and recomputes them when reading; bit value 2
	 * stores coordinates and normals as 16-bit halves.
	 */
	private int serialFlags = 0;
	
	Geometry controller = null;

	/**
	 * These arrays hold data only during serialization, and readObject sets them back to null
	 * after expanding them.
	 */
	short[] xsBits = null;
	short[] ysBits = null;
	short[] zsBits = null;
	short[] nxsBits = null;
	short[] nysBits = null;
	short[] nzsBits = null;
	List<RenderEntry> renderEntries = null;
	
	/**
	 * A scratch map that is created and discarded inside calculateFaceNormals, so it is null
	 * between calls.
	 */
	private HashMap<IntArrayKey,ArrayList<Integer>> facesByPosition = null;

	VertexWriter(final int capacity)
	{
		super();
		this.capacity = capacity;
		spare = 0;
		vertexCount = 0;
		faceCount = 0;
		limit = 0;
		tangentsReady = false;
		growable = 0;
		normalsReady = false;
		
		// With capacity 10 this allocates 10 / 3 + 1 = 4 face rows.
		faces = new int[(this.capacity / 3) + 1][3];
		vertexIds = new int[this.capacity];
		xs = new float[this.capacity];
		ys = new float[this.capacity];
		zs = new float[this.capacity];
		nxs = new float[this.capacity];
		nys = new float[this.capacity];
		nzs = new float[this.capacity];
	}

	public void update() {
		// Changes are applied before the mesh is rebuilt; without a controller the call only logs.
		if (controller!=null) {
			controller.applyChanges();	
			controller.updateMesh();
		}
		else Logger2.log("No controller has been assigned to this mesh",1);
	}
	
	/*
	* Sets normals to null if this vertex data is not shared with other meshes
	*/
	void clearNormalsIfUnshared(final LayoutOwner tmp, final DecoderConfig exception) {
		// The normals stay if any other config in tmp.objects points at this writer and either is
		// not compiled or keeps its normals; exception is skipped so the caller does not count
		// itself.
		if (tmp==null || locked) return;
		boolean shared = false;
		final int no = tmp.objects.size();
		for(int i=0; i<no; i++) {
			final DecoderConfig dc = tmp.objects.get(i);
			if (dc==exception) continue; //We try to find at least another DecoderConfig that is using the normals
			if (dc.vertexWriter!=this) continue;
			if (dc.isCompiled() && !dc.keepNormals)
				continue;
			shared = true;
			break;
		}
		if (!shared) {		
			nxs = null;
			nys = null;
			nzs = null;
		}
	}
	
	public void grow()
	{
		// The coordinate arrays are resized to vertexCount, plus 8 slack slots when growable is 0,
		// so 20 vertices give length 28; the normal arrays must be non-null for the copy below.
		final int newCapacity = spare + 8;
		int csize = vertexCount;
		
		if (growable == 0)
			csize += 8;
			
		final float[] newXs = new float[csize];
		final float[] newYs = new float[csize];
		final float[] newZs = new float[csize];
		final float[] newNxs = new float[csize];
		final float[] newNys = new float[csize];
		final float[] newNzs = new float[csize];
		
		for (int i = 0; i < vertexCount; i++) {
			newXs[i] = xs[i];
			newYs[i] = ys[i];
			newZs[i] = zs[i];
			newNxs[i] = nxs[i];
			newNys[i] = nys[i];
			newNzs[i] = nzs[i];
		}
		
		xs = newXs;
		ys = newYs;
		zs = newZs;
		nxs = newNxs;
		nys = newNys;
		nzs = newNzs;
		
		// The id and face tables are cut to spare + 8 only when that is below the current
		// capacity; for example, spare 4 and capacity 30 give capacity 12 and 12 / 3 + 1 = 5 face
		// rows.
		if (newCapacity < capacity) {
			final int tmp = (newCapacity / 3) + 1;
			final int[][] newFaces = new int[tmp][3];
			final int[] newVids = new int[newCapacity];
			
			for (int i = 0; i < newCapacity; i++) {
				newVids[i] = vertexIds[i];
			}
			
			for (int i = 0; i < tmp; i++) {
				// Rows are moved by reference, so the old and new face tables share the same
				// int[3] rows.
				newFaces[i] = faces[i];
			}
			
			vertexIds = newVids;
			faces = newFaces;
			capacity = newCapacity;
		}
	}

	/**
	 * Builds a deep copy with the same capacity, then calls grow on the copy when b is true; the
	 * normal arrays must be present.
	 */
	public VertexWriter copy(final boolean b)
	{
		final VertexWriter out = new VertexWriter(capacity);
		out.vertexCount = vertexCount;
		out.spare = spare;
		out.faceCount = faceCount;
		out.limit = limit;
		out.growable = growable;

		// All capacity ids are copied, but coordinates and normals are copied only up to
		// vertexCount, leaving the rest zero.
		for (int i = 0; i < capacity; i++) {
			out.vertexIds[i] = vertexIds[i];

			if (i < vertexCount) {
				out.xs[i] = xs[i];
				out.ys[i] = ys[i];
				out.zs[i] = zs[i];
				
				out.nxs[i] = nxs[i];
				out.nys[i] = nys[i];
				out.nzs[i] = nzs[i];
			}
		}

		// Tangents are copied only when they are both allocated and marked ready; otherwise the
		// copy has no tangents and tangentsReady stays false.
		if (tangents!=null && tangentsReady) {
			out.tangentsReady = this.tangentsReady;
			out.tangents = new float[tangents.length][]; 
			for(int i=0;i<vertexCount;i++) {
				float f[] =new float[4];
				f[0] = tangents[i][0];
				f[1] = tangents[i][1];
				f[2] = tangents[i][2];
				f[3] = tangents[i][3];
				out.tangents[i] = f;
			}
		}
		
		// Unlike grow, each face row is copied value by value, so edits to the copy's faces do not
		// reach this mesh.
		for (int i = 0; i < (capacity / 3) + 1; i++) {
			for (int j = 0; j < 3; j++)
				out.faces[i][j] = faces[i][j];
		}

		if (b)
			out.grow();

		return out;
	}

	public float[] getBounds()
	{
		return computeBounds();
	}

	void addOffset(final Matrix4 a, final Matrix4 b)
	{
		// Only the translation row mat[3] of both matrices is used, and the sum shifts every
		// vertex; a.mat[3][0] = 1 and b.mat[3][0] = 2 move each x by 3.
		for (int i = 0; i < vertexCount; i++) {
			zs[i] += a.mat[3][2] + b.mat[3][2];
			xs[i] += a.mat[3][0] + b.mat[3][0];
			ys[i] += a.mat[3][1] + b.mat[3][1];
		}
	}


	void calculateNormals(){		
		final long start = System.currentTimeMillis();
		calculateFaceNormals();

		if (Logger2.getLogLevel() >= 2)
			Logger2.logDebug("Normal vectors calculated in " + (System.currentTimeMillis() - start) + "ms!");

		// The flag is set only after every vertex normal has been written.
		normalsReady = true;
	}

	Vertex centroid() {
		float sizeX, sizeY, sizeZ;

		int count = 0;
		sizeX = sizeY = sizeZ = 0f;

		// Positions are averaged over face corners, so a vertex used by several faces counts once
		// per use; one triangle at (0,0,0), (3,0,0) and (0,3,0) gives (1,1,0), and no faces gives
		// the origin.
		for (int i = 0; i < faceCount; i++) {
			final int[] vIds = faces[i];

			for (int j = 0; j < 3; j++) {
				final int vertexId = vertexIds[vIds[j]];
				sizeX += xs[vertexId];
				sizeY += ys[vertexId];
				sizeZ += zs[vertexId];
				count++;
			}
		}

		if (count != 0)
			return Vertex.create(sizeX / count, sizeY / count, sizeZ / count);

		return Vertex.create(0f, 0f, 0f);
	}

	/**
	 * <p> Transforms the mesh representation using supplied Matrix.
	 * Method performs translation in order to use (cx,cy,cz) as
	 * the transformation origin (T(x_origin,y_origin,z_origin) * M * T(-x_origin,-y_origin,-z_origin)</p>
	 */
	void transform(final Matrix4 M, float cx, float cy, float cz, final float sum)
	{
		float m11 = M.mat[0][0];
		// The matrix is read as mat[column][row], and only its upper 3x3 part is applied, so any
		// translation in M has no effect here.
		float m12 = M.mat[1][0];
		float m13 = M.mat[2][0];
		float m21 = M.mat[0][1];
		float m22 = M.mat[1][1];
		float m23 = M.mat[2][1];
		float m31 = M.mat[0][2];
		float m32 = M.mat[1][2];
		float m33 = M.mat[2][2];
		float x, y, z, nx, ny,nz;
	
		for(int i=0;i<vertexCount;i++) {
			z = this.zs[i] - cz; x = this.xs[i] - cx; y = this.ys[i] - cy;
			this.xs[i] = (x*m11 + y*m12 + z*m13) + cx;
			this.ys[i] = (x*m21 + y*m22 + z*m23) + cy;
			this.zs[i] = (x*m31 + y*m32 + z*m33) + cz;
			
			nx = nxs[i]; ny = nys[i]; nz = nzs[i];			
			
			// Normals pass through the same 3x3 and are divided by sum without being renormalized,
			// so sum must be nonzero and sets their final length.
			nxs[i] = (nx*m11 + ny*m12 + nz*m13)/sum;
			nys[i] = (nx*m21 + ny*m22 + nz*m23)/sum;
			nzs[i] = (nx*m31 + ny*m32 + nz*m33)/sum;
		}		
	}

	float[] computeBounds() {
		float maxX, maxY, maxZ;
		float minX, minY, minZ;
		// These start values mark the bounds as empty; with no vertices the result keeps them, so
		// each min is above its max.
		maxX = maxY = maxZ = -100000000000f;
		minX = minY = minZ = 100000000000f;
		float tmpX, tmpY, tmpZ;
		int n = vertexCount;
		if (limit!=0) n =limit;
		for (int i = 0; i < n; i++) {
			tmpX = xs[i];
			tmpY = ys[i];
			tmpZ = zs[i];

			if (tmpX < minX)
				minX = tmpX;

			if (tmpX > maxX)
				maxX = tmpX;

			if (tmpY < minY)
				minY = tmpY;

			if (tmpY > maxY)
				maxY = tmpY;

			if (tmpZ < minZ)
				minZ = tmpZ;

			if (tmpZ > maxZ)
				maxZ = tmpZ;
		}

		// The result is laid out as minX, maxX, minY, maxY, minZ, maxZ.
		final float[] out = new float[6];
		out[0] = minX;
		out[1] = maxX;
		out[2] = minY;
		out[3] = maxY;
		out[4] = minZ;
		out[5] = maxZ;
		return out;		
	}

	/**
	 * Set tangent to (tangent.xyz, sign)  
	 */
	void calculateTangents(VertexBuffer tex) {
		//0.calculate directions
		final long start = System.currentTimeMillis();
		
		// The array is reallocated when the vertex count changed; otherwise existing float[4] rows
		// are reused and overwritten.
		if (tangents==null || tangents.length!=this.vertexCount) {
			tangents = new float[vertexCount][];
		}
		
		final Vertex[] sdir = new Vertex[vertexCount];
		final Vertex[] tdir = new Vertex[vertexCount];
		for(int i=0;i<vertexCount;i++) {
			sdir[i] = new Vertex(0f,0f,0f);
			tdir[i] = new Vertex(0f,0f,0f);
		}
		
		int facesCount = this.faceCount;
		float EPSILON = 1e-5f;
		for(int i=0;i<facesCount;i++) { //foreach triangle
			final int[] f = faces[i];
			
			final int i1 = vertexIds[f[0]];
			final int i2 = vertexIds[f[1]];
			final int i3 = vertexIds[f[2]];
			
			final float x1 = xs[i1];
			final float y1 = ys[i1];
			final float z1 = zs[i1];
			final float x2 = xs[i2];
			final float y2 = ys[i2];
			final float z2 = zs[i2];
			final float x3 = xs[i3];
			final float y3 = ys[i3];
			final float z3 = zs[i3];

			// Texture coordinates are indexed by the face corner index itself, while positions go
			// through vertexIds, so tex.u and tex.v must cover every corner index used in faces.
			final float s1 = tex.u[f[0]];
			final float t1 = tex.v[f[0]];
			final float s2 = tex.u[f[1]];
			final float t2 = tex.v[f[1]];
			final float s3 = tex.u[f[2]];
			final float t3 = tex.v[f[2]];

			final float dx1 = x2 - x1;
			final float dx2 = x3 - x1;
			final float dy1 = y2 - y1; 
			final float dy2 = y3 - y1; 
			final float dz1 = z2 - z1;
			final float dz2 = z3 - z1;
			
			float sx1 = s2 - s1;
			float sx2 = s3 - s1;
			float tx1 = t2 - t1;
			float tx2 = t3 - t1;			
						
			// Zero UV deltas and a zero determinant are replaced by EPSILON so that the reciprocal
			// below never divides by zero.
			if (sx1==0) sx1 = EPSILON;
			if (sx2==0) sx2 = EPSILON;
			if (tx1==0) tx1 = EPSILON;
			if (tx2==0) tx2 = EPSILON;						
			float r = sx1*tx2 - sx2*tx1;
			if (r==0f) r = EPSILON;
			r = 1f / r;		
			
			// Solves the triangle's edge-to-UV system for the directions of increasing u (sdir)
			// and v (tdir); each corner vertex then accumulates the unnormalized result.
			final Vertex _sdir = new Vertex( (tx2*dx1-tx1*dx2)*r, (tx2*dy1-tx1*dy2)*r, (tx2*dz1 - tx1*dz2)*r );
			final Vertex _tdir = new Vertex( (sx1*dx2-sx2*dx1)*r, (sx1*dy2-sx2*dy1)*r, (sx1*dz2 - sx2*dz1)*r );
					
			sdir[i1].add(_sdir);
			sdir[i2].add(_sdir);
			sdir[i3].add(_sdir);

			tdir[i1].add(_tdir);
			tdir[i2].add(_tdir);
			tdir[i3].add(_tdir);
		}
		
		final Vertex normal = new Vertex();
		final Vertex tangent = new Vertex();
		Vertex temp = new Vertex();
		for(int i=0;i<vertexCount;i++) { //foreach vertex
			// This reads the current normals, so calculateNormals must run before this method.
			normal.set(nxs[i],nys[i],nzs[i]);
			temp.copyFrom(sdir[i]);
			
			// Gram-Schmidt: remove the normal component from the tangent
			tangent.copyFrom(normal);
			tangent.scalarMul(normal.dot(temp));
			
			temp.sub(tangent);
			temp = temp.normalize();
			
			float tn[] = tangents[i];
			if (tn==null) {
				tn = new float[4];
				tangents[i] = tn;
			}
				
			tn[0] = temp.x;
			tn[1] = temp.y;
			tn[2] = temp.z;
			
			// The sign is -1 when normal × tangent points away from the accumulated v direction,
			// which marks mirrored UV mapping.
			tn[3] = (normal.cross(temp).dot(tdir[i]) < 0.0f) ? -1.0f : 1.0f;
		}
		
		tangentsReady = true;
		
		if (Logger2.getLogLevel() >= 2)
			Logger2.logDebug("Tangent vectors calculated in " + (System.currentTimeMillis() - start) + "ms!");
	}
	private final void calculateFaceNormals()
	{
		// Holding the lock makes concurrent calls on this mesh take turns with the shared scratch
		// map.
		synchronized(this) {
			if (facesByPosition==null) facesByPosition = new HashMap<IntArrayKey,ArrayList<Integer>>();
			for(int i=0;i<faceCount;i++) { 
				final int[] f = faces[i];
				
				//the following code groups faces by vertices based on their position (not exact vertex id).
				for(int j=0;j<3;j++) { //j=0,1,2 : vertex
					final int k = f[j];
					final int vid = vertexIds[k];				
					final float x = xs[vid];
					final float y = ys[vid];
					final float z = zs[vid];
					// The key is built from the exact float position, so duplicate vertices at one
					// spot, such as UV seams, collect the same faces and get one smoothed normal.
					final IntArrayKey key = new IntArrayKey(3);
					key.add(x);
					key.add(y);
					key.add(z);
					
					ArrayList<Integer> grouping = facesByPosition.get(key);
					
					if (grouping==null) {
						grouping = new ArrayList<Integer>(3);						
						facesByPosition.put(key,grouping);
					}
					
					// A face index is added once per corner at that position, so a face with two
					// corners at one point counts twice.
					grouping.add(BoxedIntCache.valueOf(i));					
				}
			}
	
			for(int i=0;i<vertexCount;i++) {
				final float x = xs[i];
				final float y = ys[i];
				final float z = zs[i];
				final IntArrayKey key = new IntArrayKey(3);
				key.add(x); key.add(y); key.add(z);
				final List<Integer> l = facesByPosition.get(key);
				
				float nx, ny, nz;
				nx = ny = nz = 0f;
				
				int count = 0;
				
				if (l!=null) {
					final int size = l.size();
					for (int ff = 0; ff < size; ff++) {
						final int prI = l.get(ff);
						final int[] vIds = vertexIds;
						final int[] indices = faces[prI];
						final int i0 = vIds[indices[0]];
						final int i1 = vIds[indices[1]];
						final int i2 = vIds[indices[2]];						
						// The face normal is (p0 - p2) × (p1 - p2) and is not normalized, so
						// larger faces weigh more; p2 at the origin, p0 = (1,0,0) and p1 = (0,1,0)
						// give (0,0,1).
						final float v1x = this.xs[i2];
	                    final float v1y = this.ys[i2];
	                    final float v1z = this.zs[i2];
	
	                    final float v2x = this.xs[i0] - v1x;
	                    final float v2y = this.ys[i0] - v1y;
	                    final float v2z = this.zs[i0] - v1z;
	
	                    final float v3x = this.xs[i1] - v1x;
	                    final float v3y = this.ys[i1] - v1y;
	                    final float v3z = this.zs[i1] - v1z;
						
						nx += v2y * v3z - v2z * v3y;
	                    ny += v2z * v3x - v2x * v3z;
	                    nz += v2x * v3y - v2y * v3x;
	
						count++;
					}
				}
	
				// A vertex that no face reaches keeps its previous normal.
				if (count!=0) {//normalize
					float L = (float) Math.sqrt(nx * nx + ny * ny + nz * nz);
					// A zero-length sum, from degenerate or cancelling faces, yields a zero normal
					// instead of NaN.
					if (L == 0.0)
			            L = 1.0e-12f;
			        L = 1.0f / L;
			        
					nxs[i] = nx * L;
					nys[i] = ny * L;
					nzs[i] = nz * L;					
				}
			}
			facesByPosition.clear();
			facesByPosition = null;
		}
	}
	private void readObject(final ObjectInputStream in) throws IOException, ClassNotFoundException {
		in.defaultReadObject();
		
		// arrays were stored as truncated 16-bit values
		if ((serialFlags & 2)!=0) {
			// Coordinates are expanded first, because the normal recomputation below reads xs, ys
			// and zs.
			xs = expand(xsBits);xsBits=null;
			ys = expand(ysBits);ysBits=null;
			zs = expand(zsBits);zsBits=null;
			nxs = expand(nxsBits);nxsBits = null;
			nys = expand(nysBits);nysBits = null;
			nzs = expand(nzsBits);nzsBits = null;
		}
		
		// normals were not stored and have to be recalculated
		if ((serialFlags & 1)!=0) {
			nxs = new float[xs.length];
			nys = new float[ys.length];
			nzs = new float[zs.length];
			// Normals are rebuilt only when the face table was restored; otherwise they stay zero.
			if (faces!=null) calculateNormals();
		}
	}
	private void writeObject(final ObjectOutputStream out) throws IOException {
		final float[] xt = xs;
		final float[] yt = ys;
		final float[] zt = zs;
		final float nxt[] = nxs;
		final float nyt[] = nys;
		final float nzt[] = nzs;
		
		if ((serialFlags & 1)!=0) {
			// Nulling the normals keeps defaultWriteObject from writing them; the originals saved
			// above are restored after the write.
			nxs = nys = nzs = null;
		}
	
		if ((serialFlags & 2)!=0) {
			//export a not-so-lossy representation
			xsBits = compress(xs); xs = null;		
			ysBits = compress(ys); ys = null;		
			zsBits = compress(zs);zs = null;
			nxsBits = compress(nxs);nxs=null;
			nysBits = compress(nys);nys=null;
			nzsBits = compress(nzs);nzs=null;		
		}
		out.defaultWriteObject();
		// Restoring the saved arrays leaves the live mesh unchanged after it has been serialized.
		xs = xt;
		ys = yt;
		zs = zt;
		nxs = nxt;
		nys = nyt;
		nzs = nzt;
	}
	
	// keeps only the upper 16 bits of each float
	private short[] compress(final float[] values) {
		if (values == null) return null;
		final short out[] = new short[values.length];
		for (int i = 0; i < values.length; i++) {
			final int v = Float.floatToRawIntBits(values[i]);
			// The upper half keeps the sign, the exponent and 7 mantissa bits; 1.0f survives
			// exactly, while most other values are truncated toward zero.
			out[i] = (short) (v >> 16);
		}
		return out;
	}
	
	private float[] expand(final short[] compr) {
		if (compr == null) return null;
		
		final float[] out = new float[compr.length];
		for (int i = 0; i < compr.length; i++) {
			// Casting to int sign-extends the value, but the left shift by 16 pushes out those
			// extended bits, so the stored upper half returns exactly and the lower bits are zero.
			out[i] = Float.intBitsToFloat(((int) compr[i]) << 16);
		}
		
		return out;
	}
}
