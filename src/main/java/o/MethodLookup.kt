/*
 * Finds the menu node with a given id by depth-first search: find walks the root nodes (by default
 * those of the app's menu tree) and returns the first match, and findIn checks a node before
 * recursing into its children that are Nodes, skipping any other child type.
 */
package o

object MethodLookup {
    fun find(id: Long, nodes: Array<MenuTree.Node> = AppContext.menuManager().menuTree().rootNodes()): MenuTree.Node? {
        for (node in nodes) {
            val found = findIn(node, id)
            if (found != null) {
                return found
            }
        }
        return null
    }

    private fun findIn(node: MenuTree.Node, id: Long): MenuTree.Node? {
        if (node.id == id) {
            return node
        }
        for (child in node.children) {
            if (child is MenuTree.Node) {
                val found = findIn(child, id)
                if (found != null) {
                    return found
                }
            }
        }
        return null
    }
}
