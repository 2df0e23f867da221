package o

/**
 * A utility class with the sole purpose of finding the children collections for a given node and
 * extracting all of the [LayoutItem] items from them.
 */
object NodeChildCollector {
    @JvmStatic
    fun collectChildren(user: NodeSource): List<List<LayoutItem>> {
        // The user must be a NodeWrapper; any other NodeSource fails this cast.
        val root = (user as NodeWrapper).root
        val lookahead = isLookaheadPass(root)
        val children = root.children
        // Gives one list per direct child of root, with every list taken from the same pass chosen
        // by root's state.
        return List(children.size) { idx ->
            val child = children[idx]
            if (lookahead) child.lookaheadChildren else child.measuredChildren
        }
    }

    private fun isLookaheadPass(node: LayoutNode): Boolean {
        return when (node.layoutState) {
            LayoutNode.LayoutState.LookaheadMeasuring,
            LayoutNode.LayoutState.LookaheadLayingOut -> true
            LayoutNode.LayoutState.Measuring,
            LayoutNode.LayoutState.LayingOut -> false
            LayoutNode.LayoutState.Idle -> {
                // Just find the parent as long as it's not idle.
                val parent = requireNotNull(node.parent) {
                    "no parent for idle node"
                }
                // Climbs past idle ancestors; an idle node without a parent throws
                // IllegalArgumentException.
                isLookaheadPass(parent)
            }
        }
    }
}
