/*
 * Computes how much space a layout node's first run needs along one axis by walking the dependency
 * graph of run endpoints outward from that run. Each instance takes a unique id from a shared
 * counter and records a first run, plus later runs added through addChild. separation picks the
 * horizontal or vertical pass and checks whether the run's start and end link to the container's
 * own start and end. It then combines the farthest extents found by the maxExtent and minExtent
 * walks with the margins and the run's bias.
 */
package o;

import java.util.ArrayList;

class TreeLayoutNode {
    /**
     * Shared by all instances; each constructor call takes the current value and then increments
     * it.
     */
    public static int nextId;

    int id;
    int index;

    public int modifier = 0;

    // True if node has been visited.
    public boolean visited = false;

    LayoutRun firstChild = null;
    LayoutRun lastChild = null;
    ArrayList<LayoutRun> children = new ArrayList<LayoutRun>();

    TreeLayoutNode(LayoutRun node, int index) {
        this.id = nextId++;
        firstChild = node;
        // The constructor run is stored as both first and last child but is not placed in the
        // children list.
        lastChild = node;
        this.index = index;
    }

    public void addChild(LayoutRun child) {
        children.add(child);
        // lastChild follows the newest addition, while firstChild keeps the constructor run, which
        // is the only one separation looks at.
        lastChild = child;
    }

    // Finds the maximum extent reachable from node n, starting at the given distance.
    private long maxExtent(RunNode n, long distance) {
        LayoutRun layoutNode = n.run;
        long maxLeft = distance;

        if (layoutNode instanceof HelperRun)
            return maxLeft;

        int count = n.dependents.size();
        for (int i = 0; i < count; ++i) {
            RunDependency child = n.dependents.get(i);
            if (child instanceof RunNode) {
                RunNode sn = (RunNode) child;
                // Dependents of the same run are skipped here; the crossing to that run's other
                // end is handled below with the wrap dimension instead of a margin.
                if (sn.run != layoutNode) {
                    maxLeft = java.lang.Math.max(maxLeft, maxExtent(sn, distance + sn.margin));
                }
            }
        }
        // Only a walk entering a run at its start crosses it, continuing from the run's end at
        // distance plus the wrap dimension, e.g. 10 + 50 = 60.
        if (n == layoutNode.start) {
            long wradius = layoutNode.getWrapDimension();
            // check also the right subtree and take maximum of the 2
            maxLeft = java.lang.Math.max(java.lang.Math.max(maxLeft,
                    maxExtent(layoutNode.end, distance + wradius)),
                    distance + wradius - layoutNode.end.margin);
        }
        return maxLeft;
    }

    // Finds the minimum extent reachable from node n, starting at the given distance.
    private long minExtent(RunNode n, long distance) {
        LayoutRun layoutNode = n.run;
        long minRight = distance;

        if (layoutNode instanceof HelperRun)
            return minRight;
        int count = n.dependents.size();
        for (int i = 0; i < count; ++i) {
            RunDependency child = n.dependents.get(i);
            if (child instanceof RunNode) {
                RunNode sn = (RunNode) child;
                if (sn.run != layoutNode) {
                    minRight = java.lang.Math.min(minRight, minExtent(sn, distance + sn.margin));
                }
            }
        }
        // Mirror of maxExtent: a run entered at its end is crossed backward by subtracting its
        // wrap dimension, and the result is never above the starting distance.
        if (n == layoutNode.end) {
            long wradius = layoutNode.getWrapDimension();
            // check also the right subtree and take min of the 2
            minRight = java.lang.Math.min(java.lang.Math.min(minRight, minExtent(layoutNode.start, distance - wradius)),
                    distance - wradius - layoutNode.start.margin);
        }
        return minRight;
    }

    // Determine offset need to the subtree rooted at this node.
    public long separation(LayoutContainer settings, int pass) {
        LayoutRun layoutNode = firstChild;
        // Returns 0 unless the first run lies on the pass's axis. Pass 0 accepts horizontal runs
        // and any other pass accepts vertical ones; a GroupRun must have an orientation equal to
        // the pass.
        if (layoutNode instanceof GroupRun) {
            GroupRun below = (GroupRun) layoutNode;
            if (below.orientation != pass) {
                return 0;
            }
        } else if (pass == 0) {
            if (!(layoutNode instanceof HorizontalRun))
                return 0;
        } else {
            if (!(layoutNode instanceof VerticalRun)) {
                return 0;
            }
        }
        RunNode currentL =
                (pass == 0) ? settings.horizontalRun.start :
                        settings.verticalRun.start;
        RunNode currentR =
                (pass == 0) ? settings.horizontalRun.end : settings.verticalRun.end;
        // These flags say whether each end of the run is attached to the matching end of the
        // container's run for this pass, and they select one of the four formulas below.
        boolean subtreeL =
                firstChild.start.targets
                        .contains(currentL);
        boolean subtreeR = firstChild.end.targets.contains(currentR);
        long wradius = firstChild.getWrapDimension();

        if (subtreeL && subtreeR) {
            // This node has both subtrees
            long firstSubRStart = maxExtent(firstChild.start, 0) - wradius;
            if (firstSubRStart >= -firstChild.end.margin)
                firstSubRStart += firstChild.end.margin;
            long secondSubLStop =
                    -minExtent(firstChild.end, 0) - wradius - firstChild.start.margin;
            if (secondSubLStop >= firstChild.start.margin)
                secondSubLStop -= firstChild.start.margin;

            // now compute the node position
            float fraction = firstChild.element.getBias(pass);
            long offset = 0;
            // With bias 0 the offset stays 0, so only the margins and the wrap dimension count.
            // For example, bias 0.5 with firstSubRStart 10 and secondSubLStop 20 gives an offset
            // of 60, split as 30 on each side of the wrap dimension.
            if (fraction > 0)
                offset = (long) (firstSubRStart / (1 - fraction) + secondSubLStop / fraction);
            return (firstChild.start.margin
                    + (long) (0.5f + offset * fraction)
                    + wradius
                    + (long) (0.5f + offset * (1 - fraction))
                    - firstChild.end.margin);
        } else if (subtreeL && !subtreeR) {
            return java.lang.Math
                    .max(maxExtent(firstChild.start, firstChild.start.margin),
                            firstChild.start.margin + wradius);
        } else if (!subtreeL && subtreeR) {
            return java.lang.Math.max(-minExtent(firstChild.end, firstChild.end.margin),
                    -firstChild.end.margin + wradius);
        } else {
            // With neither end attached, the result is just the run's own span, e.g. start margin
            // 5 + wrap 100 - end margin 3 = 102.
            return (firstChild.start.margin
                    + firstChild.getWrapDimension() - firstChild.end.margin);
        }
    }
}
