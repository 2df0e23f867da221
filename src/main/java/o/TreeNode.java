/*
 * Holds one decoded tree record: its index, depth, origin, two half-extents, a child pointer and
 * up to four offset ranges. Each range's lower bound comes from the record, and its upper bound is
 * set later by TreeDecoder.linkRegions through the setMax methods. collect descends to a requested
 * depth, prunes subtrees whose box misses the query area and passes matching nodes to
 * Header2.decode.
 */
package o;

import java.io.IOException;
import java.util.ArrayList;
import java.util.BitSet;
import java.util.List;

public class TreeNode {
	private final List<TreeNode> children = new ArrayList<>();
	
	private final int index;
	private final int depth;
	private long minA,maxA;
	private long minB,maxB;
	private long minC,maxC;
	private long minD,maxD;
	private int originX, originY;
	private int deltaX, deltaY;
	private int deltaZ;
	private int flags;
	
	private final TreeDecoder decoder;
	
	public TreeNode(int index,int depth,TreeDecoder decoder) {
		this.index = index;
		this.depth = depth;
		this.decoder = decoder;
	}
	
	/**
	 * Record layout: a 24-bit minA, then a flags byte whose low nibble supplies bits 24-27 of minA
	 * (nibble 2 with 0x000010 gives 0x2000010), two 24-bit origins, deltaY, deltaX, and deltaZ
	 * only when version is at least 0x10. Returns the last-entry flag.
	 */
	public boolean decode(TreeDecoder context, SubfileSection.Cursor cursor, int version)  {
		minA = context.readUnsigned24(cursor);
		flags = context.readByte(cursor);
		int l = flags & 0xf;
		if (l > 0)
			minA += l << 24;
		
		originX = context.readInt24(cursor);
		originY = context.readInt24(cursor);
		
		deltaY = context.readUnsignedShort(cursor);
		
		// the high bit marks the last entry of a level
		boolean last = false;
		if ((deltaY & 0x8000) != 0) {
			deltaY &= 0x7fff;
			last = true;
		}
	
		deltaX = context.readUnsignedShort(cursor);
		
		if (version >= 0x10) {
			deltaZ = context.readUnsignedShort(cursor);
		}
		
		// The extended values are found relative to getDataOffset from index minus regionCount
		// minus one, stepping by getEntryCount. The saved position is then restored so the caller
		// keeps reading the node table in sequence.
		if (context.isExtended()) {
			int index = this.index;
			int regionCount = context.getRegionCount();
			if (index < 0)
				return last;
			
			// read the extended offsets from this node's record, then restore the position
			long tmp = context.getPosition(cursor);
			int sz = context.getEntryCount();
			context.seekTo(context.getDataOffset() + (index - regionCount - 1) * sz, cursor);
			
			Header2 hdr = context.getReader().getHeader();
			if (hdr != null) {
				// Unused values are still read so that the next one is taken from the right
				// position.
				if (hdr.hasFirstRegion())
					minB = context.readUnsignedInt(cursor);
				else
					context.readUnsignedInt(cursor);
				
				if (hdr.hasSecondRegion())
					minC = context.readUnsignedInt(cursor);
				else
					context.readUnsignedInt(cursor);
				
				if (hdr.hasThirdRegion())
					minD = context.readUnsignedInt(cursor);
			}
			
			context.seekTo(tmp, cursor);
		}
		return last;
	}
	
	public long getMinA() {
		return minA;
	}

	public long getMaxA() {
		return maxA;
	}
	
	public boolean hasRange() {
		return (long) (maxA-minA)>0L;
	}
	
	public long getMinB() {
		return minB;
	}

	public long getMaxB() {
		return maxB;
	}
	
	public long getMinC() {
		return minC;
	}

	public long getMaxC() {
		return maxC;
	}
	
	public long getMinD() {
		return minD;
	}

	public long getMaxD() {
		return maxD;
	}
	
	/**
	 * An offset below minA clamps maxA to minA, except zero, which is stored as is; with minA 500,
	 * offset 300 gives 500 and offset 0 gives 0.
	 */
	public void setMaxA(long offset) {
		if (offset < minA && offset != 0)
			maxA = minA;
		else
			maxA = offset;
	}

	/**
	 * When clamping to minB, the 0x100 flag bit stays unset; setMaxC and setMaxD do the same with
	 * 0x200 and 0x400.
	 */
	public void setMaxB(long offset) {
		if (offset < minB)
			maxB = minB;
		else {
			maxB = offset;
			flags |= 0x100;
		}
	}

	public void setMaxC(long offset) {
		if (offset < minC)
			maxC = minC;
		else {
			maxC = offset;
			flags |= 0x200;
		}
	}

	public void setMaxD(long offset) {
		if (offset < minD)
			maxD = minD;
		else {
			maxD = offset;
			flags |= 0x400;
		}
	}
	
	public int computeX() {
		return scale(deltaX, 0);
	}
	
	public int computeY() {
		return scale(deltaY, 0);
	}

	public int getDeltaZ() {
		return deltaZ;
	}
	
	public int getFlags() {
		return flags;
	}
	
	/**
	 * Counts only bits 0x10 to 0x80 of flags, the high nibble of the record's flags byte; the bits
	 * set by the setMax methods are not counted.
	 */
	public int countFlags() {
		int n = 0;
		for (int i = 0,bit=1<<4; i < 4; i++, bit <<= 1)
			if ((flags & bit) != 0)
				n+=1;
		
		return n;
	}

	private int scale(int delta,int base) {
		return decoder.shiftFor(depth, delta,base);
	}

	public List<TreeNode> getChildren() {
		return children;
	}
	
	public int offsetX(int base, int padding) {
		return originX + scale(base, padding);
	}
	
	public int offsetY(int base, int padding) {
		return originY + scale(base, padding);
	}
	
	/**
	 * The box is the origin plus or minus the scaled half-extents, with deltaY paired with originX
	 * and deltaX with originY.
	 */
	private boolean fits(int x1,int y1,int x2,int y2) {
		return TileMath.overlaps(originX-computeY(), originX+computeY(), originY-computeX(), originY+computeX(), x1, y1, x2, y2);
	}

	public void collect(int topX,int topY,int bottomX,int bottomY, int level, int zoom, BitSet bits, Header2 header, Context3 context, NetSection network, RowRenderer painter, State state) throws IOException {
		// Children sit at lower depths, so a node shallower than the target cannot reach it.
		if (depth < level)
			return;
		
		if (!fits(topX,topY,bottomX,bottomY))
			return;
		
		if (depth == level) {
			header.decode(this,context,network,painter, level,zoom,bits,state);
			return;
		}
		
		for (int i = 0; i < children.size(); i++) {
			children.get(i).collect(topX, topY, bottomX, bottomY, level, zoom, bits, header,context,network,painter,state);
		}
	}
	
	public int getIndex() {
		return index;
	}
	
	public int getDepth() {
		return depth;
	}
}
