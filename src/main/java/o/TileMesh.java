/*
 * Sizes a grid for one tile from the zoom and the tile's pixel size, with every size divided by a
 * fixed scale of 16.
 */
package o;

public class TileMesh {
	
	private final int scale;
	protected final int tileX;
	protected final int tileY;
	private final int zoom;
	private final Location2[] points;
	private final double[] heights;
	private final int margin;
	private final int size;
	private final int side;
	private final double[] values;
	private final int border;
	private final Object lock;
	
	public TileMesh(int zoom, int tileX, int tileY, int border) {
		this.zoom = zoom;
		scale = scaleFor(zoom);
		// For 256x256 tiles at zoom 15: 256/16 = 16, shifted left twice to 64, then divided by 16
		// gives margin 4, so size is 4+1+2 = 7 and points holds 49 entries.
		margin = computeMargin(zoom, tileX, tileY) / scale;
		this.tileX = tileX / scale;
		this.tileY = tileY / scale;
		lock = new Object();
		size = margin + 1 + 2;
		side = size;
		points = new Location2[side * side];
		for (int i = 0; i < points.length; ++i) {
			points[i] = new Location2();
		}
		heights = new double[size * side];
		this.border = border;
		// With border 1 and 256-pixel tiles, tileX and tileY are 16, so values holds 18*18 = 324
		// entries.
		values = new double[(this.tileX + border + border) * (this.tileY + border + border)];
	}
	
	private int computeMargin(int zoom, int tileX, int tileY) {
		int margin = Math.min(tileX, tileY) / 16;
		if (zoom <= 13) {
			margin <<= 1;
		} else if (zoom <= 19) {
			margin <<= 2;
		}
		return margin;
	}
	
	double[] fetch(MapLayer mapLayer, TileImageRequest imageRequest) {
		synchronized (lock) {
			
		}
		return null;
	}
	
	private int scaleFor(int zoom) {
		return 16;
	}

}
