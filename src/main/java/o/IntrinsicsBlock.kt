/*
 * Measures every child with the same constraints and builds the result through
 * LongTermStatus.create, whose placement block puts each measured child at (0, 0) in list order.
 */
package o

import kotlin.math.max

/**
 * Places every child at the origin and takes the size of the largest child,
 * fitted to the constraints.
 */
object IntrinsicsBlock : StabilizedGpsActivity.NoIntrinsicsPolicy("Undefined intrinsics block and it is required") {
  override fun compute(measurable: Rated, measureable: List<Paging>, constraints: Long): Rating {
    // With no children, nothing is measured or placed, and the size comes directly from
    // DrawBarShadow.x and DrawBarShadow.y of the constraints.
    return if (measureable.isEmpty()) {
      LongTermStatus.create(
          measurable,
          DrawBarShadow.x(constraints),
          DrawBarShadow.y(constraints),
          placementBlock = {}
      )
    } else if (measureable.size == 1) {
      // A single child skips the intermediate list that map would build.
      val placeable = measureable[0].entity(constraints)
      LongTermStatus.create(
          measurable,
          Scale.x(constraints, placeable.width),
          Scale.y(constraints, placeable.height),
          placementBlock = {
            it.addEntity(placeable, 0, 0)
          }
      )
    } else {
      // Sizes fold to the widest and tallest child, e.g. 100x20 and 40x60 give 100x60, before
      // Scale fits them to the constraints.
      val typedEntities = measureable.map { it.entity(constraints) }
      var width = 0
      var height = 0
      typedEntities.forEach {
        width = max(it.width, width)
        height = max(it.height, height)
      }
      LongTermStatus.create(
          measurable,
          Scale.x(constraints, width),
          Scale.y(constraints, height),
          placementBlock = {
            typedEntities.forEach { placeable ->
              it.addEntity(placeable, 0, 0)
            }
          }
      )
    }
  }
}
