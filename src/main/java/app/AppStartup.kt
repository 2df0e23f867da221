/*
 * Startup sequence for a CoreApplication: write() prepares the module loader, runs the startup
 * check and registers the context before handing over to the base initializer, and initModules()
 * adds this app's modules after the base ones. The nested GeoidDownloadTask is an init task that
 * reports success when the geoid model is already ready and otherwise returns the model's fallback
 * result.
 */
package app
import o.TaskRunner

import o.AppContext

import com.dradenia.locus.core.R
import o.LogCategory
import o.LogFormatter
import o.LogLevel
import o.ErrorResult

/**
 * Default initializer of the application modules.
 */
open class AppStartup(app: CoreApplication) : BaseInitializer(app) {

    override fun write(instance: DragEndEvent) {
        ExitDialogFragment.write(instance, 2)
    }

    override fun onExit(instance: DragEndEvent) {
        ExitDialogFragment.write(instance, 4)
    }

    override fun write() {
        // The application returned by read() must be non-null and a CoreApplication; otherwise the
        // !! or the cast throws before any startup step runs.
        ModuleLoader.init(read()!! as CoreApplication)
        StartupCheck.read()
        AppContext.register()
        super.write()
    }


    /**
     * Initialize modules.
     */
    override fun initModules() {
        // Base modules are initialized first, before the module calls below.
        super.initModules()

        FeatureGroupInfo.init()
        SoundPlayer.init()
        ElementListParameter.Contact.init()
        GeoidModule.init()
        NmeaLogger.read()
        StorageRoot.read()
        StringArrayTransform.init()
        ElevationCache.write()

        UrlMatcher.init()
        IdleTimeCounter.start()

        Downloader.init()
        AutofillHelper.init()
        LifecycleCallbacks.write()
        MapUsageCounter.init()
        SensorOrientation.read()
        SensorRecorder.init()
        DeviceScreenController.read()
        DeviceStateMonitor.init()
        AccountHelper.init()
        GoogleOAuthConfig.init()
        SessionStatsBuffer.write()
        AnalyticsTracker.init()

    }

    /**
     * Init task that prepares the geoid model.
     */
    class GeoidDownloadTask : InitTask() {

        override val titleRes: Int
            get() = R.string.init_download_geoid_file

        override fun executePrivate(taskId: TaskRunner.Params): ErrorResult {
            // check if we have data at all
            val geoidModel = GeoidModule.getModel()
            val logger = LogCategory.default
            // Formats and logs only when the default category accepts DEBUG, so the message string
            // is not built otherwise.
            if (logger.minPriority.priority <= LogLevel.DEBUG.priority) {
                Logger4.d(null, LogFormatter.format(logger, null),
                    "executePrivate(), geoidModel, ready: " + geoidModel.isReady)
            }
            if (geoidModel.isReady) {
                return ErrorResult.success()
            }

            // The model is not ready, so its fallback result becomes the task result.
            return geoidModel.fallback()
        }

        override fun getPriority(): Int {
            return 50
        }
    }
}
