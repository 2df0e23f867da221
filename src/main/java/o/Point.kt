package o

open class Point(protected val log: PointGeocachingDataLog) {

    open fun close(end: Finishable) {
        end.finish()
    }

    open fun finish(end: Finishable) {
        end.finish()
    }

    open fun destroyPrimary() {
        EventTrail.Companion.instance().record("destroyPrimary()")

        // The state becomes DESTROYING before tracing stops and resources are released.
        PointGeocachingData.instance.setState(PointGeocachingData.DESTROYING)
        android.os.Debug.stopMethodTracing()
        ExtractorFactory.instance.release()

        // log must be an Application, or this cast throws ClassCastException.
        ElementUnionLabel.instance.onDestroy(log as android.app.Application)
    }

    open fun destroySecondary() {
        EventTrail.Companion.instance().record("destroySecondary()")

        val logger = Logger.Companion.default()
        if (logger.level().priority() <= LogLevel.DEBUG.priority()) {
            LogWriter.debug(null, LogTag.Companion.of(logger, null), "destroySecondary()")
        }
        CompositeMapUnion.clear()
        log.releaseResources()
        log.getErrorHolder().flush()

        // DESTROYED is set only after resources are released and pending errors are flushed.
        PointGeocachingData.instance.setState(PointGeocachingData.DESTROYED)
    }
}
