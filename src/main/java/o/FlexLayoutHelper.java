/*
 * Pins a view's edge children to its container on each axis where the container's requested size
 * isn't WRAP_CONTENT and the view's measured size is MATCH_PARENT. Each child is measured through
 * the solver before it is placed, and the span is then stored on the view; hasBits is a separate
 * all-bits mask test.
 */
package o;

public class FlexLayoutHelper {
    static boolean[] dirty = new boolean[3];

    /**
     * True only when every bit of mask is set in value: 13 & 5 gives 5, so true; 13 & 3 gives 1,
     * so false; a zero mask always gives true.
     */
    public static final boolean hasBits(int value, int mask) {
        return (value & mask) == mask;
    }

    // Pins children that match the parent directly to the container's edges.
    static void layout(LayoutContainer layoutInfo, LayoutSolver layoutHelper, ViewInfo rootViewInfo) {
        // Both modes start at -1 and keep that value for any axis that neither branch below
        // handles.
        rootViewInfo.firstMode = -1;
        rootViewInfo.secondMode = -1;
        if (layoutInfo.requestedSizes[0] != ViewInfo.SizeMode.WRAP_CONTENT && rootViewInfo.measuredSizes[0] == ViewInfo.SizeMode.MATCH_PARENT) {
            int leftOffset = rootViewInfo.firstChild.start;
            // The trailing edge is the container width minus the second child's start, so a width
            // of 300 and a start of 20 give 280.
            int totalWidth = layoutInfo.getTotalWidth() - rootViewInfo.secondChild.start;
            rootViewInfo.firstChild.measuredSize = layoutHelper.measure(rootViewInfo.firstChild);
            rootViewInfo.secondChild.measuredSize = layoutHelper.measure(rootViewInfo.secondChild);
            layoutHelper.place(rootViewInfo.firstChild.measuredSize, leftOffset);
            layoutHelper.place(rootViewInfo.secondChild.measuredSize, totalWidth);
            rootViewInfo.firstMode = 2;
            rootViewInfo.setHorizontalSpan(leftOffset, totalWidth);
        }
        if (layoutInfo.requestedSizes[1] != ViewInfo.SizeMode.WRAP_CONTENT && rootViewInfo.measuredSizes[1] == ViewInfo.SizeMode.MATCH_PARENT) {
            int topOffset = rootViewInfo.topChild.start;
            int totalHeight = layoutInfo.getTotalHeight() - rootViewInfo.bottomChild.start;
            rootViewInfo.topChild.measuredSize = layoutHelper.measure(rootViewInfo.topChild);
            rootViewInfo.bottomChild.measuredSize = layoutHelper.measure(rootViewInfo.bottomChild);
            layoutHelper.place(rootViewInfo.topChild.measuredSize, topOffset);
            layoutHelper.place(rootViewInfo.bottomChild.measuredSize, totalHeight);
            // The third child is offset from the top edge by spacing, so a top of 10 and spacing
            // of 5 give 15, but only when spacing is positive or flags equal 8.
            if (rootViewInfo.spacing > 0 || rootViewInfo.getFlags() == 8) {
                rootViewInfo.thirdChild.measuredSize = layoutHelper.measure(rootViewInfo.thirdChild);
                layoutHelper.place(rootViewInfo.thirdChild.measuredSize, rootViewInfo.spacing + topOffset);
            }
            rootViewInfo.secondMode = 2;
            rootViewInfo.setVerticalSpan(topOffset, totalHeight);
        }
    }
}
