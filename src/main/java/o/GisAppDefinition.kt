package o

import android.content.Intent
import com.dradenia.locus.core.gis.R
import com.dradenia.locus.gis.core.MainActivityGis

/**
 * Definition of the GIS application.
 */
open class GisAppDefinition(view: GisApplication) : AppDefinition(view) {

    /**
     * Creates the services of the application.
     */
    override val services: AppServices
        get() = GisAppServices()

    /**
     * Array with directories that should be created on start of
     * application (relative to the application root).
     */
    override val requiredDirectories: Array<String>
        get() = ArrayList<String>().apply {
            // The list is rebuilt on every read. Paths are relative to the application root, and
            // parent folders come before their subfolders, such as data/ before data/config/. The
            // two resource paths added below are skipped when blank, so no empty entry is added.
            addAll(arrayOf(
                    // first roots
                    FolderPaths.resolve("KEY_S_DEFAULT_FOLDER_BACKUP"),
                    "data/",
                    "data/config/",
                    "data/import/",
                    "data/nmea/",
                    FolderPaths.resolve("KEY_S_DEFAULT_FOLDER_SRTM"),
                    FolderPaths.resolve("KEY_S_DEFAULT_FOLDER_EXPORT_2"),
                    "icons/",
                    "icons/cursors/",
                    "logs/",
                    FolderPaths.resolve("KEY_S_DEFAULT_FOLDER_MAP_ITEMS_2"),
                    FolderPaths.resolve("KEY_S_DEFAULT_FOLDER_MAPS_ONLINE_2"),
                    FolderPaths.resolve("KEY_S_DEFAULT_FOLDER_MAPS_ONLINE_2") + "custom",
                    FolderPaths.resolve("KEY_S_DEFAULT_FOLDER_MAPS_PERSONAL_2"),
                    FolderPaths.resolve("KEY_S_DEFAULT_FOLDER_MAPS_VECTOR"),
                    FolderPaths.resolve("KEY_S_DEFAULT_FOLDER_MAPS_VECTOR") + "_themes",
                    "projects/",
                    "templates/"
            ))

            // add preferred export directory
            ResourceUtils.getString(R.string.param_export_preferred_path)
                    .let { if (it.isNotBlank()) it else null }
                    ?.let { add(it) }

            // add base directory for import of new layers
            ResourceUtils.getString(R.string.param_new_layer_import_base_dir)
                    .let { if (it.isNotBlank()) it else null }
                    ?.let { add(it) }
        }.toTypedArray()

    /**
     * Manager of the application, created on first access.
     */
    override val manager: AppManager
            by lazy { GisAppManager() }

    /**
     * Get current list with available extensions.
     * @param hideHidden not used here
     */
    override fun getExtensions(
        hideHidden: Boolean
    ): List<Extension> = ExtensionCatalog.getAll()

    /**
     * Apply image of the given source to the given target.
     *
     * @param mark  target of the image
     * @param ptdi  source of the image
     * @param imgId not used here
     * @param text  not used here
     */
    override fun applyImage(
        mark: ImageTarget,
        ptdi: ImageSource,
        imgId: Int,
        text: String
    ) {
        // Only the image of the source is applied; imgId and text are ignored.
        ImageApplier.applyImage(mark, ptdi
                .image())
    }

    /**
     * Creates the handlers of the application.
     */
    override fun createHandlers()
            : AppHandlers = GisAppHandlers()

    /**
     * Creates the features of the application.
     */
    override val features: AppFeatures
            get() = GisAppFeatures()

    /**
     * Provide a list with basic add-ons.
     * @return list with basic add-ons.
     */
    override val addons: List<Addon>
            get() {

        // A new list is built on every read, and the add-ons keep this order.
        return ArrayList<Addon>().apply {
            add(ActionAddon())
            add(BaseAddon())
            add(DelegateAddon())
        }
    }

    /**
     * Get an array of initializers.
     * @return array with initializers
     */
    override val initializers: Array<Initializer>
            get() = Initializers.getAll()

    /**
     * Change user data of the given item.
     * @param item item to change.
     * @param userData user data to write into item.
     */
    override fun updateUserData(
        item: DataItem<*>,
        userData: UserData
    ) {
        // All work is delegated; this method adds no checks of its own.
        UserDataUpdater.update(item, userData)
    }

    /**
     * Creates the utilities of the application.
     */
    override val utilities: AppUtilities
            get() = GisAppUtilities()

    /**
     * Access to all registered extensions.
     * @return array of registered extensions
     */
    override val registeredExtensions: Array<Extension>
            get() = ExtensionRegistry.getAll()

    /**
     * Get handle for the registered extension with given ID.
     * @return handle or `null` if no such extension is registered
     */
    override fun getExtensionHandle(
        ecType: Long
    ): ExtensionHandle? {
        // Returns null when no extension has this ID; otherwise a new handle wraps the found
        // extension on each call.
        return ExtensionRegistry
                .findById(ecType)?.let { DefaultExtensionHandle(it) }
    }

    /**
     * Class of the main activity of the application.
     */
    override val mainActivityClass: Class<*> get() = MainActivityGis::class.java

    /**
     * Writes the given object into [LocationStore].
     * @param application object to write.
     */
    override fun write(application: Location2) {
        LocationStore.write(application)
    }

    /**
     * Handle intent received by the application.
     * @param base activity that received the intent.
     * @param intent received intent.
     * @return `true` if intent was handled
     */
    override fun handleIntent(base: AppActivity, intent: Intent): Boolean {
        // Only the track-record-stop action is handled; any other intent returns false so the
        // caller can process it.
        return if (intent.action == "com.dradenia.locus.gis.intent.action.ACTION_TRACK_RECORD_STOP") {
            // we should stop record of track
            TrackStopManager.stop(base, source = TriggerSource.INTENT)
            // True is returned once the stop has been requested, whatever the outcome of the stop
            // itself.
            true
        } else {
            false
        }
    }

    /**
     * State model of the application, created on first access.
     */
    override val stateModel: StateModel
            by lazy { GisStateModel() }

    /**
     * No entry handler is provided here.
     * @param date entry data
     */
    override fun createEntryHandler(date: EntryData): EntryHandler? = null

    /**
     * No track panel is provided here.
     * @param fragmentManager current track activity.
     */
    override fun createTrackPanel(fragmentManager: TrackActivity): TrackPanel? = null
}
