@file:JvmName("NtripEditParamsViewModel")

package o

/**
 * Check if provided [format] matches the [entity].
 */
fun isFormatValid(format: MsgFormat, entity: UnregisterDeviceResponseEntity): Boolean {
    return checkFormat(format, entity)
}

/**
 * Check if the position [latLon] lies inside the bounds of provided [code] node.
 */
fun isInRange(code: BoundsNode, latLon: Long): Boolean {
    return checkInRange(code, latLon)
}

// PRIVATE PART

/**
 * Check if [format] matches the provided [entity].
 */
private fun checkFormat(format: MsgFormat, entity: UnregisterDeviceResponseEntity): Boolean {
    if (format.matches(entity, UnregisterDeviceBody.primaryKind())) return true

    return format.matches(entity, UnregisterDeviceBody.secondaryKind())
}

/**
 * Check if the position [latLon] lies inside the bounds of provided [code] node.
 */
private fun checkInRange(code: BoundsNode, latLon: Long): Boolean {
    // node has to be attached
    if (!code.node().isAttached()) return false

    // get bounds for model
    val entity = NetworkMonitor.nodeOf(code as ParentReferenceEntity).pagingEntity()
    // Without valid paging bounds, no position counts as inside.
    if (!entity.isValid()) return false

    // get start and span
    val latLonModel = entity.size()
    // The packed width is the latitude span and the height is the longitude span.
    val latSpan = PackedSize.width(latLonModel)
    val lonSpan = PackedSize.height(latLonModel)
    val bounds = PathFeatureExtractor.position(entity)
    val lat = PackedOffset.x(bounds)
    val lon = PackedOffset.y(bounds)

    // Both ranges are closed, so edges count as inside; for example, lat 10 with span 5 accepts 10
    // through 15.
    val isInLatRange = (lat..lat + latSpan)
            .contains(PackedOffset.componentX(latLon))

    // both values have to be in proper range
    return isInLatRange && (lon..lon + lonSpan)
            .contains(PackedOffset.componentY(latLon))
}
