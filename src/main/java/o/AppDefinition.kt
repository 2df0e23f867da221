package o

import android.app.Application
import android.content.Intent

/**
 * Definition of an application variant: what it creates on start, its folders, its main activity
 * and the parts it is built of.
 *
 * @param app application this definition belongs to
 */
abstract class AppDefinition(val app: Application) {

    /** Services of the application. */
    abstract val services: AppServices

    /** Directories created on start, relative to the application root. */
    abstract val requiredDirectories: Array<String>

    /** Manager of the application. */
    abstract val manager: AppManager

    /** Available extensions. */
    abstract fun getExtensions(hideHidden: Boolean): List<Extension>

    /** Apply image of the source to the target. */
    abstract fun applyImage(mark: ImageTarget, ptdi: ImageSource, imgId: Int, text: String)

    /** Handlers of the application. */
    abstract fun createHandlers(): AppHandlers

    /** Features of the application. */
    abstract val features: AppFeatures

    /** Basic add-ons. */
    abstract val addons: List<Addon>

    /** Initializers run on start. */
    abstract val initializers: Array<Initializer>

    /** Change user data of the item. */
    abstract fun updateUserData(item: DataItem<*>, userData: UserData)

    /** Utilities of the application. */
    abstract val utilities: AppUtilities

    /** All registered extensions. */
    abstract val registeredExtensions: Array<Extension>

    /** Handle of the registered extension with given ID, `null` if none. */
    abstract fun getExtensionHandle(ecType: Long): ExtensionHandle?

    /** Class of the main activity. */
    abstract val mainActivityClass: Class<*>

    /** Write the location. */
    abstract fun write(application: Location2)

    /** Handle an intent received by an activity; `true` if handled. */
    abstract fun handleIntent(base: AppActivity, intent: Intent): Boolean

    /** State model of the application. */
    abstract val stateModel: StateModel

    /** Handler of an entry, `null` if the variant has none. */
    abstract fun createEntryHandler(date: EntryData): EntryHandler?

    /** Panel of the track screen, `null` if the variant has none. */
    abstract fun createTrackPanel(fragmentManager: TrackActivity): TrackPanel?
}
