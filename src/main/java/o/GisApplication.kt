package o

import android.app.Activity
import app.AppInitializer
import app.InitProcess
import app.MainActivity
import app.StartupPage
import app.WaypointActions
import androidx.work.Configuration
import com.dradenia.locus.core.MainApplication
import com.dradenia.locus.feature.crashReporter.CrashReporterModule
import com.dradenia.locus.features.backup.BackupServiceWorker
import com.dradenia.locus.features.store.updates.CheckStoreUpdatesWorker
import java.io.File

/**
 * Application of the GIS variant. Its [GisAppDefinition] names the main activity and the folders
 * created under the application's root folder by the secondary initialization.
 */
class GisApplication : MainApplication(), Configuration.Provider {

    /**
     * Definition of the application, created on first access.
     */
    val definition: GisAppDefinition by lazy { GisAppDefinition(this) }

    override fun onCreate() {
        // the launcher starts the main activity of the definition
        @Suppress("UNCHECKED_CAST")
        MainActivity.activityClass = definition.mainActivityClass as Class<out Activity>
        // the actions of the menus, looked up by their IDs
        object : GisMenuItems() {}.registerItems()
        BackupMenuItems.registerItems()
        PrimitiveValue.write { id, item -> MenuRegistry.register(id, item) }
        super.onCreate()
        // the libraries of the about screen, as the app setup registers them
        LibraryLicenses.run { listOf(Libraries.flowLayout, Libraries.okHttp, Libraries.coil, apacheCommons, dropboxApi,
                jGarminImgParser, jsonSimple, jsonSmart, javaTopologySuite, kalmanFilter, kronos, mapsForge, mpAndroidChart,
                openLocationCode, photoView, proj4, shimmer, spatialite, unbescape, zip4j) }.forEach(Libraries::addLibrary)
    }

    override fun onAppStart() {
        super.onAppStart()
        // the day/night state of the map's automatic night colours
        DayNightStateService.start()

        // start the secondary initialization once no other start page is required
        val initializer = AppInitializer.current ?: return
        if (initializer.maySecondaryInitializeStart()) {
            initializer.ensureSecondaryStarted()
        }
    }

    // WorkManager starts on its first use with this configuration (no start-up provider)
    override val workManagerConfiguration: Configuration
        get() = Configuration.Builder().build()

    // the application's component: it also catches the crashes while attached
    override fun createAppComponent(): WaypointActions = CrashReporterModule()

    override fun createAppInitializer(): AppInitializer = object : AppInitializer(this@GisApplication) {

        override val pages: List<StartupPage> = listOf(StartupPage.Loading)

        override fun startScreenPages(): List<StartScreenPage> = listOf(StartTutorialPage(), LocationPermissionPage())

        // one secondary initialization for the application and its initializer
        override fun createSecondaryInitializer(): InitProcess = getInitProcess()
    }

    override fun createInitProcess(): InitProcess =
            object : InitProcess(listOf(Step { createRequiredDirectories() },
                    // the automatic backup scheduled by its settings and the check for store updates, then the start waits for a running backup
                    Step { BackupServiceWorker.start(); CheckStoreUpdatesWorker.schedule(); true }) + InitTaskRunner.steps(listOf(InitTaskCheckBackup()))) {
                override fun onFinished(state: State) {
                    AppInitializer.current?.onInitializeSecondaryDone(state, null)
                }
            }

    /**
     * Create the required directories of the definition under the root folder.
     *
     * @return `true` if all of them exist
     */
    private fun createRequiredDirectories(): Boolean {
        val root = getRootDir() ?: return false
        return definition.requiredDirectories.all { path ->
            val dir = File(root, path)
            dir.isDirectory || dir.mkdirs()
        }
    }
}
