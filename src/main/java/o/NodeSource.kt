package o

/**
 * Data of one node of a tree that an [ExpandableNode] is built from.
 */
interface NodeSource {

    val name: String

    val description: CharSequence

    val children: List<NodeSource>

    val expanded: Boolean
}
