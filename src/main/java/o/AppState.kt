package o

import android.Manifest
import android.content.Context
import android.content.pm.PackageManager
import androidx.core.content.ContextCompat
import kotlinx.coroutines.flow.MutableStateFlow
import java.util.concurrent.atomic.AtomicBoolean

/**
 * State of the running application.
 */
object AppState {

    /** The application's screen that is current, `null` if none. */
    @JvmStatic
    fun getActivity(): BaseActivity? = app.ActivityTracker.currentActivity()

    /** `true` while the application is in the foreground ([isForeground]). */
    @JvmStatic
    fun isActive(): Boolean = isForeground.get()

    /** Same as [getActivity]. */
    @JvmStatic
    fun currentActivity(): BaseActivity? = getActivity()

    /** Same as [context]. */
    @JvmStatic
    fun appContext(): Context = context

    /** `true` while the application is in the foreground. */
    @JvmField
    val isForeground = AtomicBoolean(false)

    /** Whether the application is seen by the user (set with [isForeground]). */
    @JvmField
    val visibleFlag = MutableStateFlow(false)

    /** Context of the application. */
    @JvmStatic
    val context: Context
        get() = AppContext.context

    /** The main screen while it exists, else the application. */
    @JvmStatic
    val mainContext: Context
        get() = ActivityProvider.getMainActivity() ?: AppContext.context

    /** `true` when the app may use the precise location (GNSS). */
    @JvmStatic
    val hasGpsPermission: Boolean
        get() = ContextCompat.checkSelfPermission(context, Manifest.permission.ACCESS_FINE_LOCATION) == PackageManager.PERMISSION_GRANTED

    /**
     * Latitude of the position the main map shows (its center).
     */
    val latitude: Double
        get() = AppContext.mapContent().getCenter().lat

    /**
     * Longitude of the position the main map shows (its center).
     */
    val longitude: Double
        get() = AppContext.mapContent().getCenter().lon

    /**
     * State of the main map.
     */
    @JvmField
    val mapSettings = MapSettings()

    /**
     * State of the main map: its controller.
     */
    class MapSettings {

        /**
         * Controller of the main map: what the map does with a tap now.
         */
        @JvmField
        val mapController = Controller()
    }

    /**
     * Mode of the main map's controller, set by the tool that uses the map (0 for none; the
     * selection info reads 11 as a line measured by its length, 12 as a new polygon, 13 as a
     * geometry measured by length and area), and whether the controller is enabled.
     */
    class Controller {

        @Volatile
        var mode: Int = 0

        @Volatile
        var isEnabled: Boolean = true
    }

    /**
     * True while the application closes (the close dialog's flag).
     */
    val isClosing: Boolean
        get() = com.dradenia.locus.gui.fragments.MainCloseDialog.getLogTag()
}
