/*
 * Keeps a linked chain of delegate nodes under this node and passes coordinator updates, attach,
 * detach, lifecycle and reset calls along it. attachChild puts each new delegate at the head of
 * the chain and sets its owner and parent. It merges the delegate's kind set into this node's, and
 * when attached pushes the merged bits up the parents to the owner and into the aggregate child
 * flags further up. Attach lifecycle runs delegates before this node, detach lifecycle runs this
 * node first, and markAsDetached handles delegates before this node.
 */
package app

/**
 * Base node that forwards coordinator updates and lifecycle calls to its chain of delegate nodes.
 */
abstract class DelegatingUiNode : UiModifier.Node() {
    /**
     * Bitmask of the node kinds of this node itself.
     */
    val mask: Int = NodeKindUtils.kindSetOf(this)

    /**
     * Head of the delegate chain, linked through nextNode; since attachChild prepends, the newest
     * delegate comes first, and it is null while nothing is delegated.
     */
    private var delegate: UiModifier.Node? = null

    override fun updateCoordinator(helper: PanelHelper?) {
        super.updateCoordinator(helper)
        var node = firstDelegate()
        while (node != null) {
            node.updateCoordinator(helper)
            node = node.nextNode()
        }
    }

    fun firstDelegate() = delegate

    protected fun <T : ParentReferenceEntity> attachChild(entity: T): T {
        val child = entity.node()
        // An entity whose node() is not itself already belongs to some node; it is returned
        // unchanged only when that node is this node's node() and its parent is this, so attaching
        // it twice is harmless.
        if (child !== entity) {
            val childDelegatingChild = (entity as? UiModifier.Node)?.parentNode()

            // an already delegated node is only accepted when it is already a delegate of this node
            if (child !== node() || childDelegatingChild != this) {
                throw IllegalStateException("Cannot delegate to an already delegated node")
            }
            return entity
        }

        // A fresh delegate must not be attached yet, because this method attaches it below itself,
        // and only while this node is attached.
        check(!child.isAttached()) { "Cannot delegate to an already attached node" }

        // The delegate shares this node's owner rather than becoming its own owner.
        child.setOwnerNode(node())

        // Taken before the merge so the attached branch can tell whether the delegate brings a
        // layout kind that this node lacked.
        val selfKindSet = getKindSet()
        val delegateMask = NodeKindUtils.kindSetIncludingDelegates(child)
        child.setKindSet(delegateMask)
        // Check that LayoutModifierNode is configured correctly
        checkMultipleDelegation(
            delegateMask,
            child
        )
        // Prepend: the old head becomes the delegate's next node.
        child.setNextNode(delegate)
        delegate = child
        child.setParentNode(this)

        // Owner recalculation is off here, so bits are only added upward and none are cleared.
        propagateFlags(getKindSet() or delegateMask, false)

        if (isAttached()) {
            if ((delegateMask and SearchTypeSelectionViewModel.maskOf(2)) != 0 &&
                (selfKindSet and SearchTypeSelectionViewModel.maskOf(2)) == 0
            ) {
                // the delegate adds a layout kind this node did not have, so the coordinators are synced
                val chain = NodeTreeUtils.requireLayoutNode(this as ParentReferenceEntity).nodeChain()
                // Coordinators are cleared from the owner through its delegates, then rebuilt by
                // the node chain.
                node().updateCoordinator(null)
                chain.syncCoordinators()
            } else {
                // No new layout kind, so every delegate just receives the coordinator this node
                // already has.
                updateCoordinator(coordinator())
            }
            // The delegate is marked attached before its attach lifecycle runs, and only then is
            // it invalidated as a newly inserted node.
            child.markAsAttached()
            child.runAttachLifecycle()
            NodeKindUtils.invalidateInsertedNode(child)
        }

        return entity
    }

    private fun checkMultipleDelegation(
        kindSet: Int,
        entity: UiModifier.Node
    ) {
        // Called before propagateFlags, so getKindSet() still holds this node's own bits; the
        // error fires only when both this node and the delegate carry the layout kind and this
        // node is not a MeasureLayoutNode.
        if ((kindSet and SearchTypeSelectionViewModel.maskOf(2)) != 0 &&
            (SearchTypeSelectionViewModel.maskOf(2) and getKindSet()) != 0 &&
            this !is MeasureLayoutNode
        ) {
            error(
                "Delegating to multiple LayoutModifierNodes without the " +
                    "delegating node implementing LayoutModifierNode itself is not " +
                    "allowed.\n" +
                    "Delegating Node: $this\n" +
                    "Delegate Node: $entity"
            )
        }
    }

    /**
     * Sets the kind set of this node and, when attached, updates the kind sets and aggregate child
     * flags of the nodes up to the owner and beyond.
     */
    private fun propagateFlags(kindSet: Int, recalculateOwner: Boolean) {
        // When the kind set is unchanged nothing else happens, not even the upward pass.
        val current = getKindSet()
        setKindSet(kindSet)

        if (current != kindSet) {
            if (NodeTreeUtils.hasFlag(this as ParentReferenceEntity)) {
                setAggregateChildFlags(kindSet)
            }

            // The upward pass runs only while attached.
            if (addOnAttachedCheck()) {
                val start = node()
                var parent: UiModifier.Node? = this
                var aggregateKindSet = kindSet

                // Walks from this node up through its parents, stopping at the owner, OR-ing each
                // parent's bits into the running set; for example kindSet 0b0011 and a parent
                // holding 0b0100 leave that parent with 0b0111.
                while (parent != null) {
                    aggregateKindSet = aggregateKindSet or parent.getKindSet()
                    parent.setKindSet(aggregateKindSet)
                    if (parent === start) {
                        break
                    }
                    parent = parent.parentNode()
                }

                // With recalculation the owner's set is recomputed from all its delegates, so it
                // can also lose bits, not just gain them.
                if (recalculateOwner && parent === start) {
                    aggregateKindSet = NodeKindUtils.kindSetIncludingDelegates(start)
                    start.setKindSet(aggregateKindSet)
                }

                // Aggregate child flags of the node after the owner are folded in, so the owner's
                // aggregate also covers everything below it.
                val aggregateChild = parent?.nextNode()
                val aggregateChildFlag = if (parent != null && aggregateChild != null) {
                    aggregateChild.aggregateChildFlags()
                } else {
                    0
                }
                var aggregate = aggregateKindSet or aggregateChildFlag

                // Continues past the owner to the top, each parent's aggregate being the running
                // union with its own kind set.
                while (parent != null) {
                    aggregate = aggregate or parent.getKindSet()
                    parent.setAggregateChildFlags(aggregate)
                    parent = parent.parentNode()
                }
            }
        }
    }

    private fun addOnAttachedCheck(): Boolean = isAttached()

    override fun markAsAttached() {
        super.markAsAttached()
        var node = firstDelegate()
        while (node != null) {
            // Each delegate gets this node's coordinator before it is marked attached, and
            // delegates that are already attached are not marked again.
            node.updateCoordinator(coordinator())
            if (!node.isAttached()) {
                node.markAsAttached()
            }
            node = node.nextNode()
        }
    }

    /**
     * Delegates finish their attach lifecycle before this node runs its own.
     */
    override fun runAttachLifecycle() {
        var node = firstDelegate()
        while (node != null) {
            node.runAttachLifecycle()
            node = node.nextNode()
        }
        super.runAttachLifecycle()
    }

    /**
     * The reverse order: this node detaches first, then its delegates.
     */
    override fun runDetachLifecycle() {
        super.runDetachLifecycle()
        var node = firstDelegate()
        while (node != null) {
            node.runDetachLifecycle()
            node = node.nextNode()
        }
    }

    override fun markAsDetached() {
        var node = firstDelegate()
        while (node != null) {
            node.markAsDetached()
            node = node.nextNode()
        }
        super.markAsDetached()
    }

    /**
     * This node is reset first, then each delegate in chain order.
     */
    override fun reset() {
        super.reset()
        var node = firstDelegate()
        while (node != null) {
            node.reset()
            node = node.nextNode()
        }
    }
}
