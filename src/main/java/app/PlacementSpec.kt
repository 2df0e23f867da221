/*
 * Bundles placement target and gravity with a delegated scale and privately settable options.
 */
package app

internal class PlacementSpec(
    val baseIndex: PlacementTarget,
    val gravityValue: PlacementGravity,
    atScale: Float = 0f,
    options: PlacementOptions = placementOptions()) {
    val scale by mutableFloatValueOf(atScale)

    var options = options
        private set
}
