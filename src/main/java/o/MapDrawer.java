/*
 * Queues points and polygons/polylines in z-ordered priority queues as they arrive, and draws
 * nothing until flush. drawPoint and drawPoly copy the geometry into entries and may register
 * labels with the shared LabelLayout. flush then renders everything in a fixed order: polygons,
 * polylines in two style passes, bitmaps, path text, and finally the laid-out labels.
 */
package o;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.PorterDuff;
import android.util.Log;

import java.io.IOException;
import java.util.PriorityQueue;

/** Collects points, paths and icons and draws them onto a canvas.
 * 
 * Objects come with a Z-order.  They are sorted
 * before any of them is drawn.
 */
public class MapDrawer implements DrawListener {
	private static final String TAG = "MapDrawer";

	/**
	 * Icons waiting to be drawn; they are polled highest priority first and drawn after every
	 * path.
	 */
	private final PriorityQueue<BitmapEntry> bitmaps = 
		new PriorityQueue<MapDrawer.BitmapEntry>();
	/**
	 * Polygon entries, which are drawn before any polyline.
	 */
	private final PriorityQueue<PathEntry> paths = 
		new PriorityQueue<PathEntry>();
	/**
	 * Holds the polyline entries, as drawPoly adds them here when polyline is true.
	 */
	private final PriorityQueue<PathEntry> labels = 
		new PriorityQueue<PathEntry>();
	private final Canvas canvas;
	private final TextStyle textStyle;
	private final int zoom;
	private final Paint	bitmapPaint	= new Paint(Paint.FILTER_BITMAP_FLAG);
	private final LabelLayout labelLayout;
	private final float scale;

	class Entry implements Comparable	{
		/** Higher z-order sorts first. */
		private final int zOrder;
		public Entry(int z)	{ zOrder = z; }

		@Override
		public int compareTo(java.lang.Object another) {
			return compareZ((Entry)another);
		}
		/**
		 * Positive when the other entry has the higher z, so the min-first PriorityQueue polls the
		 * highest z first; this z=3 against other z=5 gives 2, placing this entry after the other.
		 */
		public int compareZ(Entry other) { return other.zOrder - zOrder; }
	}

	class BitmapEntry extends Entry	{
		public float x, y;
		public Bitmap bitmap;

		public BitmapEntry(int z, Bitmap bitmap2, float x2, float y2) {
			super(z);
			bitmap	= bitmap2;
			y = y2; x = x2;
		}
	}
	class PathEntry extends Entry	{
		public IconLibrary.PathIcon layer;
		public int[] xs,ys;
		public int	count;
		public String	label;
		public PathEntry(int z, IconLibrary.PathIcon layer, int[] x, int[] y, int count) {
			super(z);
			this.layer = layer;
			xs = x; ys = y;
			this.count	= count;
			label	= "";
		}
		/**
		 * A null or empty label leaves the default "" in place.
		 */
		public void	setLabel(String label)	{
			if	(label != null && label.length() != 0)
				this.label	= label;
		}
	}
	/** Sets up drawing onto the given canvas and clears it.
	 */
	public MapDrawer(TextStyle textStyle2, Canvas canvas2, int zoom, 
			float strokeSize, int labelPadSize, int strokeColor, float scale)	{
		textStyle		= textStyle2;
		canvas			= canvas2;
		this.zoom		= zoom;
		this.scale		= scale;
		clearCanvas();
		int borderColor	= ImageColorUtils.withAlpha(Color.RED, 120);
		int markerColor	= ImageColorUtils.withAlpha(0xFFFF00FF, 120);
		labelLayout = new LabelLayout(canvas, strokeSize, 
				labelPadSize, borderColor, strokeColor, markerColor);
	}

	private void clearCanvas() {
		// With flag B the canvas is cleared to transparent; otherwise it is filled white.
		if	(textStyle.isFlagB())	{
			canvas.drawColor(0, PorterDuff.Mode.CLEAR);
		} else {
			canvas.drawColor(Color.WHITE);
		}		
	}

	/**
	 * Static, so drawBuffered calls from every MapDrawer instance run one at a time.
	 */
	private static final java.lang.Object	LOCK	= new java.lang.Object();

	@Override
	public void drawPoint(int layerId, int fileVersion, int x, int y, Listener listener,
			boolean antiAlias)	{
		IconLibrary.BitmapIcon logo	= IconLibrary.bitmapIcon(layerId, fileVersion);
		Bitmap icon	= null;
		// A load failure is only logged; the point then has no bitmap and falls through to the
		// flagged-icon size check.
		try {
			icon = logo.getBitmap();
		} catch (IOException e)	{
			Log.e(TAG,"error loading icon");
		}
		int width	= 0, height	= 0;
		if	(icon != null)	{
			width		= icon.getWidth();
			height		= icon.getHeight();
			// Offsets by half the size so the icon is centred on (x,y); a 16x16 icon at (100,50)
			// is drawn from (92,42).
			bitmaps.add(new BitmapEntry(logo.getPriority(),
					icon, 
					x-width/2, y-height/2));
		} else if	(logo.isFlagged())	{
			// A flagged icon with no bitmap still reserves a 5x5 box for its label.
			height	= width		= 5;
		}
		
		// The bitmap is already queued at this point, so this check only stops the label.
		if	(!logo.isVisibleGlobal(zoom))
			return;
		
		int	drawLevel	= textStyle.getSize();
		if	(!textStyle.isVisible())
			return;
		// in the final phase, lay out a label for the icon
		if	(listener != null) {
			if	(textStyle.getMode() == TextStyle.Mode.FINAL)
			{
				// A size of 10 gives 266, so the label is laid out only when the icon priority is
				// 266 or lower.
				drawLevel	+= 256;
				if	(drawLevel >= logo.getPriority())	{
					labelLayout.addLabel(x, y, width,height, listener, 
							logo.getPriority());
				}
			}
		}
	}

	@Override
	public void drawPoly(int layerId, int[] xp, int[] yp, int count,
			Listener listener, boolean polyline) {
		// layer 75 is skipped on a transparent canvas
		if	(textStyle.isFlagB() && layerId == 75)
			return;
		IconLibrary.PathIcon draw;
		if	(polyline)
			draw	= IconLibrary.pathIcon(layerId);
		else
			draw	= IconLibrary.pathIcon(layerId);

		// Zero points queue no entry, but the label steps below still run.
		if	(count > 0)	{
			// copy the points, the caller reuses its arrays
			int[] px = new int[count];
			int[] py = new int[count];
			System.arraycopy(xp, 0, px, 0, count);
			System.arraycopy(yp, 0, py, 0, count);
			PathEntry entry = new PathEntry(draw.getPriority(), draw, px, py, count);
			if (listener != null)
				entry.setLabel(listener.label());
			else
				entry.setLabel("");
			if	(polyline)	
				labels.add(entry);
			else
				paths.add(entry);
		}

		// The entry is queued before this check, so invisible layers are still drawn on flush;
		// only their labels are dropped.
		if	(!draw.isVisibleGlobal(zoom))
			return;
		
		if (polyline) {
			if (textStyle.isEnabled() && listener != null	&&
					textStyle.getMode() == TextStyle.Mode.FINAL ) {
				labelLayout.addLabel(xp,yp,count,listener, draw.getPriority());
			}
		} else {
			// Polygons get a centroid label only when the text style is selected.
			if (!textStyle.isSelected())
				return;
			if (listener != null && textStyle.getMode() == TextStyle.Mode.FINAL) {
				labelLayout.addCentroidLabel(xp,yp,count,listener, draw.getPriority());
			}
		}
	}

	@Override
	public void flush() {
		drawBuffered();
		paths.clear();
		labels.clear();
		bitmaps.clear();
	}

	/** Flush the collection of paths we've accumulated 
	 */
	private void drawBuffered() {
		synchronized(LOCK)	{
			final boolean aa	= textStyle.isFlagA();
			final boolean solid	= textStyle.isFlagB();
			// Drained into arrays because each set is walked more than once, and draining empties
			// the queue.
			PathEntry[] static_paths = drain(paths);
			for	(int i=0 ; i<static_paths.length ; i++)	{
				PathEntry got = static_paths[i];
				got.layer.getPathRenderer().draw(canvas, solid, 
						zoom, got.xs, got.ys, got.count,
						IconLibrary.Style.FIRST, aa);
			}
			// paths must be drawn before labels
			PathEntry[] sorted_labels = drain(labels);
			// Every polyline gets its FIRST style pass before any gets its SECOND pass, so all
			// second passes lie on top of all first passes.
			for	(int i=0 ; i<sorted_labels.length ; i++)	{
				PathEntry got = sorted_labels[i];
				got.layer.getPathRenderer().draw(canvas, solid, 
						zoom, got.xs, got.ys, got.count,
						IconLibrary.Style.FIRST, aa);
			}
			for	(int i = 0 ; i<sorted_labels.length ; i++)	{
				PathEntry got = sorted_labels[i];
				got.layer.getPathRenderer().draw(canvas, solid,
						zoom, got.xs, got.ys, got.count,
						IconLibrary.Style.SECOND, aa);
			}
			while	(!bitmaps.isEmpty())	{
				BitmapEntry	got = bitmaps.poll();
				// Scaling about the bitmap's top-left corner keeps that corner fixed while the
				// icon grows.
				if (scale > 1.0f) {
					canvas.save();
					canvas.scale(scale, scale, got.x, got.y);
					canvas.drawBitmap(got.bitmap, got.x, got.y, bitmapPaint);
					canvas.restore();
				} else {
					canvas.drawBitmap(got.bitmap, got.x, got.y, bitmapPaint);
				}
			}
			// put the labels on paths in last, so they are on top.
			for	(int i=0 ; i<static_paths.length ; i++)	{
				PathEntry got = static_paths[i];
				// Path text is drawn only for layers visible at this zoom.
				if (got.layer.isVisibleHandle(zoom))
					got.layer.getPathRenderer().drawText(canvas, zoom, got.xs, got.ys, got.count, got.label);
			}
			for	(int i=0 ; i<sorted_labels.length ; i++)	{
				PathEntry got = sorted_labels[i];
				if (got.layer.isVisibleHandle(zoom))
					got.layer.getPathRenderer().drawText(canvas, zoom, got.xs, got.ys, got.count, got.label);
			}
			// finally, the laid out labels.
			labelLayout.draw();
		}
	}

	/**
	 * Returns the entries highest z first and leaves the queue empty.
	 */
	private PathEntry[] drain(PriorityQueue<PathEntry> q)	{
		PathEntry[] arr	= new PathEntry[q.size()];
		int	pos	= 0;
		while	(!q.isEmpty())	{
			arr[pos++]	= q.poll();
		}
		return arr;
	}

}
