/*
 * Node handler that reads the version and locus-extended attributes of a rendertheme tag into the
 * shared holders, returning false only for that tag.
 */
package o

import kotlin.jvm.internal.Ref

class RenderThemeHandler(private val versionHolder: Ref.IntRef, private val extendedHolder: Ref.BooleanRef) : Node.NodeHandler {
	/**
	 * Nothing to do at finish; results are already in the holders.
	 */
	override fun onFinish(wasStopped: Boolean) {}
	override fun onStartTag(
			node: Node,
			name: String,
	): Boolean {
		if (StringUtils.matches(name, "rendertheme")) {
			versionHolder.element = ValueParser.parseInt(node.attribute("version"))
			extendedHolder.element = ValueParser.parseBoolean(node.attribute("locus-extended"))
			return false
		}
		return true
	}

	override fun onEndTag(
			node: Node,
			name: String,
	): Boolean {
		return true
	}
}
