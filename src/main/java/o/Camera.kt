/*
 * Builds a camera object for a track record, choosing a guidance or a navigation implementation
 * from the path type. The type defaults to navigation when catalog.startRecording() returns true
 * and to guide otherwise. An optional setup lambda can change the instance, such as its mode,
 * during construction. create() may switch navigation to guidance, logs the final choice, and
 * calls onBackPressed on the result before returning it.
 */
package o
import app.Logger4
import common.RouteType as PathType
import o.GuideMode as CameraReason
import o.TrackBase as SQLiteTableLockedException
import o.TrackGuide as SQLiteReadOnlyDatabaseException
import o.TrackGuide as Bitmap

/**
 * Helper class for calculating data for camera.
 * Path type is fixed and validated.
 */
internal class Camera @JvmOverloads constructor(
    private val catalog: TrackRecord,
    private var type: PathType = if (catalog.startRecording()) {
        PathType.TYPE_NAVIGATION
    } else {
        PathType.TYPE_GUIDE
    },
    setup: (Camera.() -> Unit)? = null
) {
    private val trackType = catalog.trackTypeOf()
    var mode: CameraReason = CameraReason.BASIC

    init {
        // This runs after trackType and mode are set, so the lambda sees both values and any mode
        // it assigns replaces BASIC.
        setup?.invoke(this)
    }

    fun create(): SQLiteTableLockedException {
        // validate if there are enough locations
        if (type.isNavigation() && catalog.pointsCount() <= 1) {
            val logger = LogCategory.default
            if (logger.minPriority.priority <= LogLevel.WARN.priority) {
                Logger4.w(
                    null, LogFormatter.format(logger, null),
                    "create(), invalid amount of locations, switching to guidance"
                )
            }
            type = if (!type.isReverse()) {
                PathType.TYPE_GUIDE
            } else {
                PathType.TYPE_GUIDE_REVERSE
            }
        }
        val logger = LogCategory.default
        if (logger.minPriority.priority <= LogLevel.DEBUG.priority) {
            Logger4.d(
                null, LogFormatter.format(logger, null),
                "create(), type: $type, trackType: $trackType, reason: $mode"
            )
        }

        // create implementation for current type
        val camera = when (type) {
            PathType.TYPE_GUIDE, PathType.TYPE_GUIDE_REVERSE -> {
                SQLiteReadOnlyDatabaseException(Track2.of(catalog), type, trackType, mode)
            }

            PathType.TYPE_NAVIGATION, PathType.TYPE_NAVIGATION_REVERSE, PathType.TYPE_NAVIGATION_SIMULATE -> {
                Bitmap(Track2.of(catalog), type, trackType, mode)
            }
        }

        camera.onBackPressed()

        return camera
    }
}
