package o

import android.content.Intent
import android.provider.Settings
import androidx.lifecycle.lifecycleScope
import androidx.lifecycle.withResumed
import com.dradenia.locus.core.R
import com.dradenia.locus.features.backup.BackupServiceWorker
import com.dradenia.locus.features.store.updates.CheckStoreUpdatesWorker
import com.dradenia.locus.utils.Native
import kotlinx.coroutines.launch
import app.Logger4

/**
 * Class offered init methods available for Standard/Pro product flavor.
 * @param app primary application instance.
 */
abstract class CurrencyTransform(private val app: DateTransform) : NoSuchFieldException(app) {

    companion object

    override fun onCreate() {
        AppLog.get().log("AppInitializerLco, initializePrimaryExt1()")

        ExitDialogFragment.setEnabled(false)

        Native.isValid(app)

        AnalyticsTracker.init(app)

        SessionStatsBuffer.load()

        FeatureFlags.init()

        // prepare application directory
        AppPaths.init(app)

        // LOGGER >>
        val logger = LogCategory.default
        // Logs only when the default logger admits ERROR. AppPaths.init must already have run
        // because the message reads AppPaths.rootDir.
        if (logger.minPriority.priority <= LogLevel.ERROR.priority) {
            Logger4.e(null, LogFormatter.format(logger, "AppInitializerLco"),
                "Finished init, fbId: ${ResourceUtils.getString(R.string.project_id)}, root dir: ${AppPaths.rootDir}")
        }
        // << LOGGER

        SupportFeatures.load()
        AppContext.init()

        DeviceScreenController.init()

        ScreenCaptureMonitor.init()

        BackDispatcherHandler.init()
        ServiceConnections.init()

        ErrorReporter.get().attach(app)

        NmeaLogger.init()

        InstallReferrerReader.init(app)

        AppLog.get().log("AppInitializerLco, initializePrimaryExt1(), done")
    }

    override fun onTerminate() {
        super.onTerminate()

        AppHolder.hashCode()
        CoreServices.hashCode()
    }

    override fun onLowMemory() {
        val cache = MemoryTrimmer

        cache.release(LibraryLicenses.iconCache())
        cache.release(LibraryLicenses.textCache())
        cache.release(LibraryLicenses.imageCache())
        cache.release(LibraryLicenses.fontCache())
        cache.release(LibraryLicenses.previewCache())

        cache.release(cache.primaryCache())
        cache.release(cache.secondaryCache())
    }

    /**
     * Finalize initialization of the application.
     * @param activity activity that finishes the initialization.
     */
    fun start(activity: BigIntegerTransform) {
        // verify if initialization is not already started
        if (PointGeocachingData.state().current() == PointGeocachingData.INITIALIZING_TERTIARY) {
            // Only the in-progress state stops a second call; once markInitialized sets
            // INITIALIZED_TERTIARY, a later call runs the whole sequence again.
            return
        }

        // inform that initialization is in progress
        PointGeocachingData.setState(PointGeocachingData.INITIALIZING_TERTIARY)

        AnalyticsTracker.start()

        AppHolder.core().init()

        FeatureGroupInfo.load(RootCapabilities)

        // warn when "do not keep activities" is enabled
        if (Extractor.isDoNotKeepActivitiesEnabled(activity)) {
            // Goes through launchStoreInit, so the warning waits until the activity is resumed
            // instead of showing at once.
            launchStoreInit(activity) {
                InfoBar(activity, InfoBar.Type.WARNING).setText(R.string.do_not_keep_activities_enabled)
                    .setAction(R.string.change) { _, _, _ ->
                        activity.startActivity(Intent(Settings.ACTION_APPLICATION_DEVELOPMENT_SETTINGS))
                        true
                    }
                    .show()
            }
        }

        // finish custom application actions
        onInitialized(activity)

        // set informations about finished initialization
        markInitialized()
    }

    /**
     * Mark application as finally initialized.
     */
    private fun markInitialized() {
        // The state is set before JobManager.start, so anything started there already sees the
        // initialized state.
        PointGeocachingData.setState(PointGeocachingData.INITIALIZED_TERTIARY)

        JobManager.start()

        if (ResourceUtils.getBool(R.bool.param_allow_track_record)) {
            TrackRecorder.start(ContextHolder.get())
        }
        CheckStoreUpdatesWorker.start()
        BackupServiceWorker.start()

        MemoryReporter.init("")
    }

    /**
     * Custom call for project specified actions.
     * @param activity activity that finishes the initialization.
     */
    open fun onInitialized(activity: BigIntegerTransform) {}

    /**
     * Runs [block] in the activity's lifecycle scope once the activity is at least resumed.
     */
    fun launchStoreInit(activity: BigIntegerTransform, block: () -> Unit) {
        // The coroutine belongs to the activity's lifecycle scope; if the activity is destroyed
        // before reaching resumed, block never runs.
        activity.lifecycleScope.launch {
            // withResumed runs block without suspending while the lifecycle is at least RESUMED,
            // so block must not suspend.
            activity.lifecycle.withResumed {
                block.invoke()
            }
        }
    }
}
