/*
 * Writes per-polygon texture data from a TextureStages into a mesh's index tables and vertex
 * buffer. update stores the first stage's index and values in the base arrays and later stages in
 * per-stage tables, creating those tables the first time a multi-stage input arrives. getIndex
 * reads the first-stage index back. Updates are serialized on the mapper and skipped for frozen
 * meshes.
 */
package o;

public class PolygonMapper {

	Mesh mesh;

	/**
	 * Scratch arrays reused by every update and touched only inside the synchronized block.
	 */
	private float[] xs = new float[3];
	private float[] ys = new float[3];

	PolygonMapper(Mesh mesh) {
		this.mesh = mesh;
	}

	public int getIndex(int id) {
		if (this.checkIndex(id)) {
			return -1;
		} 
		// Out-of-range ids are logged and give -1; otherwise this is the stored first-stage index.
		return mesh.polygonIndices[id] == 0 ? 0 : mesh.polygonIndices[id];
	}

	public void update(int id, TextureStages ts) {
		synchronized (this) {
			if (mesh.frozen) {
				return;
			}

			if (ts == null) {
				return;
			}

			if (ts != null && mesh.indexTable == null && ts.count > 1) {
				// Rows are stages 1 to maxDepth−1 and columns are polygons; every index starts at
				// -1, so stages never written read as empty.
				mesh.indexTable = new int[GlobalSettings.maxDepth - 1][mesh.polygonIndices.length];
				mesh.auxTable = new int[GlobalSettings.maxDepth - 1][mesh.polygonIndices.length];
				for (int i = 0; i < mesh.polygonIndices.length; i++) {
					for (int j = 0; j < GlobalSettings.maxDepth - 1; j++) {
						mesh.indexTable[j][i] = -1;
					}
				}
				mesh.vertexBuffer.allocate();
				mesh.hasAux = true;
			}

			VertexBuffer buffer = mesh.vertexBuffer;
			float[] v = xs;
			float[] vb = ys;

			v[0] = ts.xs[0];
			v[1] = ts.ys[0];
			v[2] = ts.zs[0];

			vb[0] = ts.us[0];
			vb[1] = ts.vs[0];
			vb[2] = ts.ws[0];

			int bi = ts.ids[0];
			// depth only grows, keeping the largest stage count seen.
			if (mesh.depth < ts.count) {
				mesh.depth = ts.count;
			}

			int t = mesh.hasAux && ts != null ? 1 : 0;

			mesh.polygonIndices[id] = bi;

			if (t != 0) {
				for (int i = 0; i < ts.count - 1; i++) {
					mesh.indexTable[i][id] = ts.ids[i + 1];
					mesh.auxTable[i][id] = ts.aux[i + 1];
				}

				int acnt;

				acnt = Math.min(mesh.indexTable.length, GlobalSettings.maxDepth - 1);
				// Clears stages this input does not supply, so a polygon that earlier had more
				// stages keeps no stale indices.
				for (int i = ts.count - 1; i < acnt; i++) {
					mesh.indexTable[i][id] = -1;
				}
			}

			float[] s = null;
			float[] st = null;

			for (int i = 0; i < 3; i++) {
				// pix is the vertex-buffer slot of corner i. Corner 0 reads xs and us, corner 1 ys
				// and vs, and corner 2 zs and ws. Entry 0 goes to base and offset, and entry j+1
				// to row j of coordsA and coordsB.
				int pix = mesh.polygons.ids[id][i];

				buffer.base[pix] = xs[i];
				buffer.offset[pix] = ys[i];

				switch (i) {
					case 0:
						s = ts.xs;
						st = ts.us;
						break;
					case 1:
						s = ts.ys;
						st = ts.vs;
						break;
					case 2:
						s = ts.zs;
						st = ts.ws;
						break;
				}

				for (int j = 0; j < ts.count - 1; j++) {
					buffer.coordsA[j][pix] = s[j + 1];
					buffer.coordsB[j][pix] = st[j + 1];
				}
			}
		}
	}

	private boolean checkIndex(int id) {
		if (id < 0 || id >= mesh.polygons.count) {
			SceneLog.log("No such polygon!", 0);
			return true;
		}

		return false;
	}

}
