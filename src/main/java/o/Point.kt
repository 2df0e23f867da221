/*
 * Lifecycle handler that finishes Finishable objects and shuts the application down in two stages.
 * The primary stage marks the state DESTROYING and releases shared services. The secondary stage
 * clears caches, releases the log's resources and flushes its errors, and only then marks the
 * state DESTROYED.
 */
package o
import app.Logger4

open class Point(protected val log: PointGeocachingDataLog) {

    open fun close(end: Finishable) {
        end.finish()
    }

    open fun finish(end: Finishable) {
        end.finish()
    }

    open fun destroyPrimary() {
        EventTrail.Companion.instance().record("destroyPrimary()")

        PointGeocachingData.instance.setState(PointGeocachingData.DESTROYING)
        android.os.Debug.stopMethodTracing()
        ExtractorFactory.instance.release()

        // The log must also be the Application, or this cast throws ClassCastException.
        ElementUnionLabel.instance.onDestroy(log as android.app.Application)
    }

    open fun destroySecondary() {
        EventTrail.Companion.instance().record("destroySecondary()")

        val logger = LogCategory.default
        if (logger.minPriority.priority <= LogLevel.DEBUG.priority) {
            Logger4.d(null, LogFormatter.format(logger, null), "destroySecondary()")
        }
        CompositeMapUnion.clear()
        log.releaseResources()
        log.getErrorHolder().flush()

        PointGeocachingData.instance.setState(PointGeocachingData.DESTROYED)
    }
}
