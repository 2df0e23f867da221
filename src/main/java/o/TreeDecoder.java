/*
 * Decodes a tree-shaped section of a TileReader. readHeader reads the bounding box and, when
 * present, the extended table location. The tree is built lazily on the first collect call:
 * readLevels fills the per-level arrays, buildFromLevel and buildChildren decode node records into
 * roots plus a flat list ordered by record index, and linkRegions sets each node's upper offsets
 * from the next node's lower ones. The level arrays, maxLevel and deepestLevel are shared state
 * across these steps. TreeNode.decode reads the extended fields set by readHeader, so readHeader
 * has to run before the first collect for extended ranges to be read.
 */
package o;

import java.io.IOException;
import java.util.ArrayList;
import java.util.BitSet;
import java.util.List;

import lombok.SneakyThrows;

public class TreeDecoder extends SubfileSection {
	private int minX,maxX;
	private int minY,maxY;
	/**
	 * Highest record index that buildFromLevel has assigned; buildChildren treats nodes whose
	 * deltaZ is above it as pointing into the 14-byte leaf records.
	 */
	private int maxLevel = 0;
	/**
	 * Highest depth holding a node with nonzero minA; it caps the searches in bestLevel and
	 * findFree.
	 */
	private int deepestLevel = 0;
	/**
	 * Range of level numbers seen in the level table; minDepth starts at 16 so that any real level
	 * lowers it.
	 */
	private int maxDepth, minDepth;
	private long area;
	private long dataOffset, tableSize; 
	private int entrySize,regionCount;
	private boolean extended;
	
	private List<TreeNode> roots;
	
	/**
	 * Per-level bit counts used by shiftFor; a level missing from the table keeps 24, which makes
	 * the shift depend only on base.
	 */
	private final int[] depthBits = {24,24,24,24, 24,24,24,24, 24,24,24,24, 24,24,24,24};
	/**
	 * Both flag arrays are indexed by the low nibble of a level byte, hence 16 slots.
	 */
	private final boolean[] wide = new boolean[16];
	private final boolean[] present = new boolean[16];
	
	/**
	 * totalCount starts at 1 and adds the count field of every level record.
	 */
	private int entryCount, totalCount = 1;
	
	public TreeDecoder(String key,String kind,int start,int flags,int version,TileReader file) {
		super(key,kind, start, flags, version, file);
	}

	public boolean isExtended() {
		return extended;
	}
	
	public long getDataOffset() {
		return dataOffset;
	}
	
	public int getEntryCount() {
		return entryCount;
	}
	
	public int getRegionCount() {
		return regionCount;
	}

	@Override
	public void readHeader() {
		Cursor cursor = new Cursor();
		
		readBlockHeader(cursor);
		seekTo(startBlock+21,cursor);
		
		maxX = readInt24(cursor);
		maxY = readInt24(cursor);
		minX = readInt24(cursor);
		minY = readInt24(cursor);
		// Computed in long: a span of 0xFFFFFF on both axes gives a product near 2^48, far beyond
		// int.
		area = ((long)maxX-minX)*((long)maxY-minY);
		
		// A second header block at startBlock+0x7C is read only when the inherited entryCount is
		// at least 0x86.
		if (super.entryCount >= 0x86)
			readHeader(startBlock + 0x7C, cursor);
	}
	
	/**
	 * entrySize is tableSize divided by entryCount, e.g. 120/10 = 12; a zero entryCount leaves it
	 * unchanged. Any nonzero tableSize marks the section as extended.
	 */
	private void readHeader(int start,Cursor cursor) {
		seekTo(start,cursor);
		dataOffset = readUnsignedInt(cursor);
		tableSize = readUnsignedInt(cursor);
		entryCount = readUnsignedShort(cursor);
		if (entryCount > 0)
			entrySize = (int) (tableSize / (long)entryCount);
		
		if (tableSize > 0)
			extended = true;
	}
	
	private void ensureTree() {
		// Building under the lock means concurrent collect calls decode the tree only once.
		synchronized (this) {
			if (roots != null)
				return;
			
			Cursor cursor = new Cursor();
			
			// readLevels must come first, since buildNodes relies on minDepth, maxDepth and
			// present.
			readLevels(cursor);
			buildNodes(cursor);
		}
	}

	private void readLevels(Cursor cursor) {
		// Two unsigned ints at this offset give the start and byte length of the level table.
		seekTo(startBlock + 33, cursor);
		
		long levelStart = readUnsignedInt(cursor);
		long levelSize = readUnsignedInt(cursor);
		seekTo(levelStart,cursor);

		maxDepth = 0;
		minDepth = 16;
		// Each level record is 4 bytes: a level byte (low nibble is the level, high bit is the
		// wide flag), a bit-count byte and an unsigned short count. A repeated level overwrites
		// its earlier values.
		while (getPosition(cursor) < levelStart + levelSize) {
			int levelByte = readByte(cursor);
			int depth = readByte(cursor);
			totalCount += readUnsignedShort(cursor);
			
			int level = levelByte & 0xf;
			boolean bit = (levelByte & 0x80) != 0;
			if (maxDepth < level)
				maxDepth = level;
			
			if (minDepth > level)
				minDepth = level;
			
			present[level] = true;
			depthBits[level] = depth;
			wide[level] = bit;
		}
		regionCount = totalCount-entrySize;
	}
	
	private void buildNodes(Cursor cursor) {
		// Two unsigned ints at this offset give the start and byte length of the node table.
		seekTo(startBlock + 41, cursor);
		long levelStart = readUnsignedInt(cursor);
		long levelSize = readUnsignedInt(cursor);
		roots = new ArrayList<>();
		
		ArrayList<TreeNode> nodes = new ArrayList<>();
		// Upper levels are decoded from maxDepth with record index 1 first, then leaf records are
		// attached, then ranges are linked.
		buildFromLevel(levelStart,levelSize,nodes,roots,maxDepth,1,cursor);
		buildChildren(levelStart,levelSize,nodes,roots,cursor);
		linkRegions(nodes);
	}

	@SneakyThrows
	private void linkRegions(ArrayList<TreeNode> nodes) {
		// Index 0 is skipped because the first record index used is 1, so slot 0 holds the null
		// padding from addNode. Each node's maxA becomes the next node's minA; e.g. node 3 with
		// minA 100 and node 4 with minA 250 gives node 3 maxA 250. A null gap in the list raises
		// an IOException.
		for (int i = 1; i < nodes.size()-1; i++) {
			TreeNode node = nodes.get(i);
			TreeNode next = nodes.get(i+1);
			if (next == null)
				throw new IOException("Empty region #"+(i+1));
			
			node.setMaxA(next.getMinA());
			if (extended) {
				node.setMaxB(next.getMinB());
				node.setMaxC(next.getMinC());
				node.setMaxD(next.getMinD());
			}
		}
		
		// The final node takes its upper bounds from the reader's header values instead of a
		// successor.
		TreeNode last = nodes.get(nodes.size()-1);
		Header2 hdr = getReader().getHeader();
		last.setMaxA(hdr.getStart());
		if (extended) {
			last.setMaxB(hdr.getSpan());
			last.setMaxC(hdr.getLimit());
			last.setMaxD(hdr.getEnd());
		}
	}

	/**
	 * Recurses through nodes whose deltaZ is at most maxLevel. A larger deltaZ means the node's
	 * children are leaf records, decoded only when the next present level below the node is
	 * minDepth. Leaf records sit after maxLevel 16-byte records, so with maxLevel 5 and deltaZ 8
	 * the seek goes to start + 80 + 2*14 = start + 108.
	 */
	private void buildChildren(long start,long size, ArrayList<TreeNode> output, List<TreeNode> levels, Cursor cursor) {
		if (levels.size() == 0)
			return;
		
		for (TreeNode node : levels) {
			int delta = node.getDeltaZ();
			if (delta <= maxLevel) {
				buildChildren(start, size,output,node.getChildren(),cursor);
			} else {
				int i = node.getDepth()-1;
				while (i > 0) {
					if (present[i])
						break;
					
					i--;
				}
				if (i == minDepth) {
					int s = maxLevel;
					int entryCount = delta - s-1; 
					// 14 bytes: a 24-bit value, a flags byte, two 24-bit origins and two shorts,
					// with no deltaZ.
					int entrySize = 32 - 16 - 2;
					List<TreeNode> parents = node.getChildren();
					seekTo(start + ((long) s << 4) + (long) entryCount * entrySize, cursor);
					
					while (getPosition(cursor) < start + size) {
						TreeNode c = new TreeNode(delta, i, this);
						boolean last = c.decode(this, cursor,0x0E);
						
						addNode(output, delta, c);
						parents.add(c);
						
						if (c.getMinA() !=0)
							deepestLevel = Math.max(deepestLevel, i);
						
						if (last)
							break;
						
						delta += 1;
					}
				}
			}
		}
	}

	/**
	 * Record N of an upper level sits at start + (N-1)*16. Consecutive records are read until one
	 * carries the last flag or the table ends, and each takes the next index. The method then
	 * finds the next present level below and recurses with each new node's deltaZ as the first
	 * index of its children. It stops at currentLevel 0 or at minDepth, whose records
	 * buildChildren decodes.
	 */
	private void buildFromLevel(long start, long size, ArrayList<TreeNode> output, List<TreeNode> levels, int currentDepth, int currentLevel, Cursor cursor) {
		if (currentLevel == 0 || currentDepth <= minDepth)
			return;
		
		long offset = start + ((long) (currentLevel-1) << 4);
		// A negative currentLevel would move the offset before the table start.
		if (offset < start)
			return;
		
		seekTo(offset, cursor);
		
		int step = currentLevel;
		while (getPosition(cursor) < start + size) {
			TreeNode c = new TreeNode(step, currentDepth, this);
			boolean last = c.decode(this, cursor,0x10);
			addNode(output, step, c);
			levels.add(c);
			
			if (c.getMinA() !=0)
				deepestLevel = Math.max(deepestLevel, currentDepth);
			
			if (last)
				break;
			
			step += 1;
		}
		maxLevel = Math.max(maxLevel, step);
		
		int i = currentDepth -1;
		while (i > 0) {
			if (present[i])
				break;
			
			i--;
		}
		
		if (i > 0) {
			for (TreeNode c : levels)
				buildFromLevel(start,size,output,c.getChildren(), i, c.getDeltaZ(), cursor);
		}
	}
	
	/**
	 * diff = 24 - bits - base: a level with 18 bits and base 0 shifts delta left by 6, while 24
	 * bits with base 2 shifts right by 2.
	 */
	public int shiftFor(int level, int delta,int base) {
		int diff = 24 - getDepthBits(level) - base;
		if (diff >= 0)
			return delta << diff;
		else
			return delta >> -diff;
	}
	
	public int getDepthBits(int i) {
		return depthBits[i];
	}
	
	/**
	 * Pads with nulls so each node lands at its own record index; a later node with the same index
	 * replaces the earlier one.
	 */
	public void addNode(ArrayList<TreeNode> list, int i, TreeNode node) {
		while(list.size() <= i)
			list.add(null);
		
		list.set(i, node);
	}
	
	public boolean fits(int x1,int y1,int x2,int y2) {
		// The section bounds are passed in the order minY, maxY, minX, maxX.
		return TileMath.overlaps(minY, maxY, minX, maxX, x1, y1, x2, y2);
	}

	/**
	 * Enumerate the tree nodes of the selected levels that intersect the given area
	 */
	public void collect(int x1,int y1,int x2,int y2, int level, int zoom, BitSet bits, Header2 header, Context3 context, NetSection network, RowRenderer painter) throws IOException {
		ensureTree();
		if (roots == null)
			return;
		
		int left, right;
		// For a non-negative level, bestLevel picks the closest present depth and findFree raises
		// it to the first depth without the wide flag. A negative level scans every depth from
		// minDepth to maxDepth.
		if (level >= 0) {
			left = bestLevel((long)level);
			right = findFree(left);
		} else {
			left = minDepth;
			right = maxDepth;
		}
		State state = new State();
		// Depths are visited from highest to lowest, and a single State is shared across all of
		// them and all roots.
		for (int i = right; i >= left; i--)  {
			for (TreeNode c : roots)
				c.collect(x1, y1, x2, y2, i, zoom, bits, header,context,network,painter,state);
		}
	}
	
	/**
	 * Returns maxDepth when every level from i up to deepestLevel has the wide flag.
	 */
	private int findFree(int i) {
		while (i <= deepestLevel) {
			if (!wide[i])
				return i;
			
			i++;
		}
		
		return maxDepth;
	}
	
	/**
	 * For v = 1000, log2 is about 9.97, so want is 10 and the target bit count is 14; a present
	 * level with 14 bits wins. The strict < keeps the lower level on ties, and 0 is returned if no
	 * present level is found.
	 */
	private int bestLevel(long v) {
		//compute the rounded log2 of the value
		int want = (int) Math.round(Math.log(v) / Math.log(2)); 
		int i = minDepth, left = 0, diff = Integer.MAX_VALUE;
		
		while (i <= deepestLevel) {
			int curr = Math.abs(depthBits[i] - (24 - want));
			if (curr < diff && present[i]) {
				diff = curr;
				left = i;
			}
			
			i++;
		}
		
		return left;
	}
	
	@Override
	public void finish() {}
	
	public long getArea() {
		return area;
	}
	
	public int getMaxY() {
		return maxY;
	}

	public int getMaxX() {
		return maxX;
	}

	public int getMinX() {
		return minX;
	}

	public int getMinY() {
		return minY;
	}

}
