package o;

/**
 * Clips points, polylines and polygons to the window and passes what is left on to next. Window
 * edges are inclusive: a point exactly on minX or maxY is kept.
 */
public class ClipFilter implements DrawListener {
	private final int	minX, maxX, maxY, minY;
	private final DrawListener	next;

	public ClipFilter(int minx, int maxx, int miny, int maxy, DrawListener next) {
		maxY = maxy;
		minY = miny;
		maxX = maxx;
		minX = minx;
		this.next = next;
	}

	/**
	 * Scratch buffers reused on every call. Arrays handed to next are these buffers, so next must
	 * copy them before returning.
	 */
	private int[]	xOut = new int[50];
	private int[]	yOut = new int[50];
	private int[]	xTmp = new int[50];
	private int[]	yTmp = new int[50];

	@Override
	public final void drawPoint(int layerId, int fileVersion, int x, int y, Listener textLayout, boolean antiAlias)	{
		if (!TileMath.contains(x,y,minX,maxX,minY,maxY))
			return;
		next.drawPoint(layerId, fileVersion, x, y, textLayout, antiAlias);
	}

	@Override
	public final void drawPoly(int layerId, int[] xPoly, int[] yPoly, int nPoints,
			Listener textLayout, boolean isPolyLine) {
		// polylines and polygons are clipped differently;
		// the output buffers are grown to fit first.
		if	(xOut.length < nPoints+4)	{
			xOut = new int[nPoints+4];
			yOut = new int[nPoints+4];
		}
		if	(isPolyLine)
			clipLines(layerId, xPoly, yPoly, nPoints, textLayout);
		else	{
			if	(xTmp.length < nPoints+4)	{
				xTmp = new int[nPoints+4];
				yTmp = new int[nPoints+4];
			}
			clipPolygon(layerId, xPoly, yPoly, nPoints, textLayout);
		}
	}

	@Override
	public void flush() {
		// clipper doesn't have to flush.
		next.flush();
	}

	private void	clipLines(int layerId, int[] xPoly, int[] yPoly, int nPoints, Listener textLayout)	{
		// nPoints are now the vertices of a polyline; they should be clipped
		// and passed on either as a polyline or as 0 or more polylines, as they
		// are clipped.
		int	p	= 0;
		// Consecutive segments share an endpoint, and addPoint drops the repeat. So
		// (0,0)-(5,5)-(9,0) yields 3 points, not 4.
		for	(int i=1 ; i<nPoints ; i++)	{
			int	stat	= clipLine(xPoly[i-1],yPoly[i-1], xPoly[i],yPoly[i],
				  p, xOut, yOut, 0xff);
			// clipLine packs its result: the low nibble is the points added (0 to 2), 0x10 means
			// the start was moved and 0x20 means the end was moved.
			if	((stat & 0x20) == 0)	{
				p	+= stat & 0x0f;
			}	else	{
				// our overall polyline has been clipped;
				// emit the output we have and start accumulating
				// again.
				next.drawPoly(layerId, xOut,yOut,p+(stat&0x0F),  textLayout, true);
				p	= 0;
			}
		}
		if	(p > 0)	{
			next.drawPoly(layerId, xOut,yOut,p, textLayout, true);
		}
	}
	private void	clipPolygon(int layerId, int[] xPoly, int[] yPoly, int nPoints, Listener textLayout)	{
		// nPoints are the vertices of a polygon; it is clipped
		// against one edge of the window at a time.
		// each edge adds at most two points, so a pass needs at most twice its input.
		growOut(2*nPoints);
		int nClipped	= clipEdges(xPoly, yPoly, nPoints, 0x01, xOut, yOut);
		growTmp(2*nClipped);
		nClipped	= clipEdges(xOut, yOut, nClipped, 0x08, xTmp, yTmp);
		growOut(2*nClipped);
		nClipped	= clipEdges(xTmp, yTmp, nClipped, 0x02, xOut, yOut);
		growTmp(2*nClipped);
		nClipped	= clipEdges(xOut, yOut, nClipped, 0x04, xTmp, yTmp);
		if	(nClipped > 0)
			next.drawPoly(layerId, xTmp,yTmp,nClipped, textLayout, false);
	}

	private void	growOut(int n)	{
		if	(xOut.length < n)	{
			xOut = new int[n];
			yOut = new int[n];
		}
	}

	private void	growTmp(int n)	{
		if	(xTmp.length < n)	{
			xTmp = new int[n];
			yTmp = new int[n];
		}
	}

	private int	clipEdges(int[] xPoly, int[] yPoly, int nPoints,
			int clipMask, int[] xOut, int[] yOut) {
		if	(nPoints == 0)
			return 0;
		int p = 0;
		for	(int i = 1 ; i < nPoints ; i++)	{
			p	+= clipLine(xPoly[i-1],yPoly[i-1],
					xPoly[i],yPoly[i],
					p, xOut,yOut, clipMask) & 0x0F;
		}
		// Closing edge, from the last vertex back to the first.
		p	+= clipLine(xPoly[nPoints-1],yPoly[nPoints-1],
				xPoly[0], yPoly[0],
				p, xOut, yOut, clipMask) & 0x0F;

		// clipping may introduce a repeated closing vertex
		if	(p > 1 && xOut[0] == xOut[p-1] && yOut[0] == yOut[p-1])
			p--;
		return p;
	}

	/**
	 * Returns how many points were written, 0 or 1.
	 */
	private int	addPoint(int x, int y, int p, int[] xOut, int[] yOut)	{
		if	(p != 0 && xOut[p-1] == x && yOut[p-1] == y)	{
			// skip duplicate points (either clipped point,
			// or doubled point on a polygon).
			return 0;
		}
		xOut[p]	= x;  yOut[p]	= y;
		return 1;
	}

	private int	clipLine(int x1, int y1, int x2, int y2,
			int p, int[] xOut, int[] yOut, int clipMask) {
		int fcode = outcode(x1,y1) & clipMask;
		int lcode = outcode(x2,y2) & clipMask;
		// bit 4 set: first endpoint was clipped; bit 5 set: last endpoint was clipped
		int clipped  = 0;
		while	(fcode != 0 || lcode != 0)	{
			// Both endpoints lie beyond the same edge: nothing is added.
			if	((fcode & lcode) != 0)	{
				// both endpoints outside the same edge: clip all
				return clipped;
			}

			int	code;
			int	outX, outY;
			// pick an endpoint to clip, the first or the last
			boolean	first	= fcode != 0;
			if	(first)	{
				clipped |= 0x010;
				code = fcode;
				outX = x1; outY = y1;
			}	else	{
				clipped |= 0x020;
				code = lcode;
				outX = x2; outY = y2;
			}
			// The divisor is never zero. An endpoint beyond an edge implies the other is not,
			// because the shared-bit case has already returned. Long math keeps products such as
			// 100000*100000 from overflowing int.
			if	((code & 1) != 0)	{
				// clip on top
				long	lx	= x1;
				outY = maxY;
				outX = (int) (lx+(x2-lx)*(outY-y1)/(y2-y1));
			}	else if	((code & 2) != 0)	{
				// clip on bottom
				long	lx	= x1;
				outY = minY;
				outX = (int) (lx+(x2-lx)*(outY-y1)/(y2-y1));
			}	else if	((code & 8) != 0)	{
				// clip on right
				long	ly	= y1;
				outX = maxX;
				outY = (int) (ly+(y2-ly)*(outX-x1)/(x2-x1));
			}	else if	((code & 4) != 0)	{
				// clip on left
				long	ly	= y1;
				outX = minX;
				outY = (int) (ly+(y2-ly)*(outX-x1)/(x2-x1));
			}
			if	(first)	{
				fcode = outcode(outX,outY) & clipMask;
				x1 = outX;
				y1 = outY;
			}	else	{
				lcode = outcode(outX,outY) & clipMask;
				x2 = outX;
				y2 = outY;
			}
		}
		int	np	= addPoint(x1,y1,p, xOut, yOut);
		// + binds tighter than |, so this is (count) | flags.
		return np + addPoint(x2,y2,p+np, xOut, yOut) | clipped;
	}

	private int outcode(int x, int y) {
		int out = 0;
		if	(y > maxY)	
			out = 1; 
		else if	(y < minY)	
			out = 2; // top & bottom
		if	(x > maxX) 
			out |= 8; 
		else if	(x < minX)	
			out |= 4; // right & left
		return out;
	}

}
