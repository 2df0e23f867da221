/*
 * Invalidates measurements on the layout node holding the given measurement node.
 */
@file:JvmName("MeasurementInvalidation")

package app

fun invalidateMeasurement(node: MeasurementNode) {
    NodeTreeUtils.requireLayoutNode(node as ParentReferenceEntity).invalidateMeasurements()
}
