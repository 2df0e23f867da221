package app

public object RangeHelper {
    // Invalidates the node's coordinator, but only while the node is attached.
    @JvmStatic
    public fun maybeStart(node: InvalidatableNode) {
        // Detached nodes are skipped, so calling this before attach or after detach does nothing.
        if (node.nodeState().isAttached()) {
            CoordinatorLookup.requireCoordinator(node, NodeKindMask.of(1)).invalidate()
        }
    }
}
