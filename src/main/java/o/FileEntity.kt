/*
 * Declares an entity with one setter per property. Its companion adds factories and one function
 * value per setter that takes the target entity as its first argument, so callers can pass setters
 * around as plain lambdas.
 */
package o

import androidx.compose.ui.Modifier

interface FileEntity {

    fun setDefined(defined: Modifier)

    fun setService(service: ServiceEntity)
    fun setCount(count: Int)
    fun setArgs(args: setArguments)
    fun setOffset(offset: setMinOffset)
    fun setDuration(duration: setZoomTransitionDuration)
    fun setConfirmedAt(confirmedAt: getGdprLocusGISConfirmedAt)


    companion object {

        // This reuses the factory of StabilizedGpsActivity, whereas defaultFactory builds a new
        // StabilizedGpsActivity(true) on each call.
        val factory: () -> FileEntity = StabilizedGpsActivity.factory
        val defaultFactory: () -> FileEntity = { StabilizedGpsActivity(true) }
        // The lambda accepts getValidTillDefined but passes it to setDefined, which takes a
        // Modifier, so that type must be usable as a Modifier.
        val setDefinedAction: (FileEntity, getValidTillDefined) -> Unit =
            { entity, defined -> entity.setDefined(defined) }
        val setDurationAction: (FileEntity, setZoomTransitionDuration) -> Unit =
            { entity, duration -> entity.setDuration(duration) }
        val setConfirmedAtAction: (FileEntity, getGdprLocusGISConfirmedAt) -> Unit =
            { entity, confirmedAt -> entity.setConfirmedAt(confirmedAt) }
        val setServiceAction: (FileEntity, ServiceEntity) -> Unit =
            { entity, service -> entity.setService(service) }
        val setOffsetAction: (FileEntity, setMinOffset) -> Unit =
            { entity, offset -> entity.setOffset(offset) }
        val setArgsAction: (FileEntity, setArguments) -> Unit =
            { entity, args -> entity.setArgs(args) }
        val setCountAction: (FileEntity, Int) -> Unit =
            { entity, count -> entity.setCount(count) }
    }
}
