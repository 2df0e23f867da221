/*
 * Turns one map tile into a textured grid mesh. The tile bitmap is stored in the shared
 * TextureCache under the request's unique name, and a grid covering the tile's rectangle in world
 * pixels is built from it. create then adds that mesh to the renderer's scene.
 */
package o;

public class TileMeshBuilder {
	
	public static TileMeshBuilder create(TileImageRequest imageRequest, TileMesh tileMesh, MapRenderer mapRenderer) {
		TileMeshBuilder tileMeshBuilder = new TileMeshBuilder(imageRequest, tileMesh, mapRenderer);
		mapRenderer.getLayoutOwner().addMesh(tileMeshBuilder.getMesh());
		return tileMeshBuilder;
	}
	
	private final Mesh mesh;
	
	private TileMeshBuilder(TileImageRequest imageRequest, TileMesh tileMesh, MapRenderer mapRenderer) {
		Texture texture = new Texture(imageRequest.getTileContent().getBitmap(), false);
		texture.setMipmap(true);
		TextureCache.getInstance().put(imageRequest.getUniqueName(), texture);
		mesh = buildMesh(1, imageRequest, tileMesh, mapRenderer);
		mesh.setTexture(imageRequest.getUniqueName());
		mesh.setDrawMode(1);
	}
	
	private Mesh getMesh() {
		return mesh;
	}

	private Mesh buildMesh(int segments, TileImageRequest imageRequest, TileMesh tileMesh, MapRenderer mapRenderer) {
		double[] heights = tileMesh.fetch(mapRenderer.getMapLayer(), imageRequest);
		// heights are stored with one extra column on each side
		int heightsStride = tileMesh.tileX + 2;
		boolean includeHeights;
		// When fetch gives null or an empty array, the grid stays at the passed segments (1 gives
		// a flat quad of four vertices); otherwise it gets tileX cells per side.
		if (heights != null && heights.length > 0) {
			segments = tileMesh.tileX;
			includeHeights = true;
		} else {
			includeHeights = false;
		}
		float uvsStep = 1.0f / segments;
		// corners of the tile in px of the whole world at its zoom
		double right = (imageRequest.getX() + 1.0) * imageRequest.getWidth();
		double left = (double) imageRequest.getX() * imageRequest.getWidth();
		double bottom = (imageRequest.getY() + 1.0) * imageRequest.getHeight();
		android.graphics.PointF topLeft = new android.graphics.PointF((float) left, (float) imageRequest.getY() * imageRequest.getHeight());
		// For tile x 3 of width 256, left is 768 and right is 1024, so one segment gives stepX
		// 256.
		double stepX = (right - left) / segments;
		double stepY = (bottom - topLeft.y) / segments;
		int rowSize = segments + 1;
		int vertexCount = rowSize * rowSize;
		float[] vertices = new float[vertexCount * 3];
		float[] uvs = new float[vertexCount << 1];
		int[] indices = new int[segments * segments * 6];
		double y = 0.0;
		float v = 0.0f;
		for (int iy = 0; iy < rowSize; ++iy) {
			float u = 0.0f;
			double x = 0.0;
			for (int ix = 0; ix < rowSize; ++ix) {
				int row = iy * rowSize;
				int vertexIndex = row * 3 + ix * 3;
				vertices[vertexIndex] = (float) x;
				vertices[vertexIndex + 1] = (float) y;
				if (includeHeights) {
					// The +1 on row and column skips the border around the heights, so vertex
					// (0,0) reads index heightsStride + 1; the sampled height is doubled into z.
					vertices[vertexIndex + 2] = (float) heights[(iy + 1) * heightsStride + ix + 1] * 2.0f;
				} else {
					vertices[vertexIndex + 2] = 0.0f;
				}
				int uvIndex = (row << 1) + (ix << 1);
				uvs[uvIndex] = u;
				uvs[uvIndex + 1] = v;
				x += stepX;
				u += uvsStep;
				// Clamping stops float drift from the repeated adds from pushing the last texture
				// coordinate past 1.
				if (u > 1.0f) {
					u = 1.0f;
				}
			}
			y += stepY;
			v += uvsStep;
			if (v > 1.0f) {
				v = 1.0f;
			}
		}
		// two triangles per grid cell
		int index = 0;
		for (int iy = 0; iy < segments; ++iy) {
			for (int ix = 0; ix < segments; ++ix) {
				// cellIndex is the cell's top-left vertex and belowIndex the vertex directly below it.
				int cellIndex = iy * rowSize + ix;
				int belowIndex = (iy + 1) * rowSize + ix;
				// Each cell becomes the triangles (top-left, below, right) and (right, below,
				// below-right); the short cast keeps indices right only up to 32767.
				indices[index++] = (short) cellIndex;
				indices[index++] = (short) belowIndex;
				indices[index++] = (short) (cellIndex + 1);
				indices[index++] = (short) (cellIndex + 1);
				indices[index++] = (short) belowIndex;
				indices[index++] = (short) (belowIndex + 1);
			}
		}
		Mesh mesh = new Mesh(vertices, uvs, indices, -1);
		// Vertices are built from the origin, so this translation places the tile at its
		// world-pixel corner.
		mesh.translate(topLeft.x, topLeft.y, 0.0f);
		return mesh;
	}

}
