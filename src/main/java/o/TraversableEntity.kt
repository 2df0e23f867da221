package o

interface TraversableEntity : ParentReferenceEntity {
    fun key(): Any?

    companion object {

        // Declared inside the companion object, so it is reached through Companion.
        enum class TraversalResult {
            /**
             * Visit the subtree.
             */
            VisitSubtree,

            /**
             * Skip the subtree.
             */
            SkipSubtree,

            /**
             * Cancel traversal altogether.
             */
            CancelTraversal
        }
    }
}
