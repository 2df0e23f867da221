@file:JvmName("ParentEntityFinder")

package app

/**
 * 从 context 的首个节点开始沿 next 查找，返回第一个带有 requireFlags 的节点；
 * 若先遇到带有 blockFlags 的节点则返回 null。
 *
 * @param context 起始上下文。
 * @param requireFlags 期望命中的标记。
 * @param blockFlags 命中这些标记时停止查找。
 */
fun find(
  context: NodeOwner,
  requireFlags: Int,
  blockFlags: Int
) = search(context, requireFlags, blockFlags)

private fun search(
  base: NodeOwner,
  requireFlags: Int,
  blockFlags: Int
): NodeTree.Node? {
  // The walk starts at the root of the node chain; an empty chain gives null.
  var curr = base.nodeChain().root() ?: return null

  // 首节点的聚合标记不含 requireFlags 时，直接放弃查找。
  val mask = curr.mask()
  // Parses as (mask and requireFlags) == 0, since infix calls bind tighter than ==.
  if (mask and requireFlags == 0) return null

  while (true) {
    val borderType = curr.kindFlags()
    // 命中 blockFlags，终止查找。
    if (borderType and blockFlags != 0) return null

    // 命中 requireFlags，返回该节点。
    if (borderType and requireFlags != 0) return curr

    // The walk stops with null at the end of the chain.
    curr = curr.next() ?: break
  }
  return null
}
