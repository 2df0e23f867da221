package o

/** Node built from a [NodeSource], with all its children built the same way. */
class ExpandableNode private constructor(
    name: String,
    description: CharSequence,
    children: List<BaseNode>,
    expanded: Boolean,
    val source: NodeSource,
) : BaseNode(name, description, children, expanded) {

    companion object {
        /**
         * Builds the whole subtree eagerly, depth first; each built child keeps its own source,
         * not the root's.
         */
        fun fromSource(source: NodeSource): ExpandableNode = ExpandableNode(
            source.name, source.description,
            source.children.map { fromSource(it) },
            source.expanded, source,
        )
    }
}
