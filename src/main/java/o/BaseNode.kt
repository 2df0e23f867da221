package o

/**
 * A node of a tree shown in an expandable list: its name, description, child nodes and whether
 * it is shown expanded.
 */
open class BaseNode(
    val name: String,
    val description: CharSequence,
    val children: List<BaseNode>,
    val expanded: Boolean,
)
