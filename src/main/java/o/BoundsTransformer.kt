package o

/**
 * Transform source bounds to the bounds in target projection (in any
 * projection defined in DB).
 */
fun transform(fromRect: BoundsHolder, targetSrsCode: Int): BoundsHolder? {
    // initialize target projection strings
    val targetProjStr = Strings.crsDatabase
            .dao()
            .projDefinition(targetSrsCode) ?: return null

    // initialize transformer
    val transformer = ProjTransformer(
            Strings.latlong(), targetProjStr)

    // transform points
    val p1 = Geometry4.Point(fromRect.left, fromRect.top)
    // Only two opposite corners are projected; the points are updated in place because the call
    // results are not used.
    val p2 = Geometry4.Point(fromRect.right, fromRect.bottom)
    transformer.transformPoint(p1)
    transformer.transformPoint(p2)

    // create target bounds
    return BoundsHolder(p1.x, p1.y, p2.x, p2.y)
}
