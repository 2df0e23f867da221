/*
 * Climbs from node() through parent links, stepping past sentinel targets, and returns the final
 * node's owner root.
 */
package o

inline fun Node.findRoot(): Node {
    var parent = node()
    while (parent.parent()?.target() != null) {
        if (parent.parent()!!.target()!!.isSentinel()) {
            parent = parent.parent()!!
        } else {
            parent = parent.parent()!!.target()!!
        }
    }
    return parent.owner().root()!!
}
