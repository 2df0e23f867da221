package o

import android.app.Activity
import android.content.Context
import android.content.Intent
import android.os.Bundle
import android.provider.CalendarContract
import android.view.LayoutInflater
import android.view.View
import androidx.recyclerview.widget.RecyclerView

/**
 * Panel of a menu list shown in a screen's drawer or dialog: the layout [onCreateLayout] builds
 * with a [LayoutBuilder] is its view, [displayMode] its look.
 */
abstract class MenuPanelBase : androidx.fragment.app.Fragment() {

    abstract val title: CharSequence

    abstract val displayMode: BaseDialogFragment.DisplayMode

    abstract fun onCreateLayout(support: LayoutBuilder, bundle: Bundle?): LayoutHolder

    override fun onCreateView(inflater: LayoutInflater, container: android.view.ViewGroup?, savedInstanceState: Bundle?): View? =
        onCreateLayout(LayoutBuilder(requireContext()), savedInstanceState).view
}

/**
 * Menu of a panel ([MenuPanelBase]) over its [MenuAdapter]: a click on a row goes to the
 * [MenuAdapter.OnSelectListener], an edit in an expanded row to the [MenuAdapter.OnActionListener].
 */
class MenuBuilder(context: Context, setup: (MenuBuilder) -> Unit) {

    private var adapter: MenuAdapter? = null
    private var selectListener: MenuAdapter.OnSelectListener? = null

    init {
        setup(this)
    }

    fun setAdapter(adapter: MenuAdapter) {
        this.adapter = adapter
    }

    fun setOnSelectListener(listener: MenuAdapter.OnSelectListener) {
        selectListener = listener
    }

    fun setOnActionListener(listener: MenuAdapter.OnActionListener) {
        adapter?.actionListener = listener
    }

    /** Joins the listeners to the rows. */
    fun show() {
        adapter?.setItemClickListener { a, item, position -> selectListener?.onSelect(a, item, position) }
    }

    /** Shows the menu in [recyclerView]. */
    fun attachTo(recyclerView: RecyclerView) {
        adapter?.attachTo(recyclerView)
    }
}

/** The geocache of a point: its hint, its event date in the calendar and its new waypoints. */
object TrackRepository {

    /** True for an event's date ([EventData.calendarData]) the calendar can take. */
    fun isEnabled(calendarData: Long): Boolean = calendarData > 0L

    /** The hint of the geocache of [profile], "" without one. */
    fun describe(profile: ProfileRecord): CharSequence = profile.getGeocache()?.encodedHints ?: ""

    /** A new waypoint of the geocache [profile] at its place, null without a point. */
    fun toTrack(profile: ProfileRecord?): ProfileRecord? = profile?.let { cache ->
        ProfileRecord(cache.name, Location2(cache.location)).also { it.parent = cache }
    }

    /** Opens the calendar from [activity] to add the event of the geocache [profile]. */
    fun addToCalendar(profile: ProfileRecord, activity: Activity) {
        val cache = profile.getGeocache() ?: return
        val intent = Intent(Intent.ACTION_INSERT, CalendarContract.Events.CONTENT_URI)
            .putExtra(CalendarContract.Events.TITLE, cache.cacheName)
            .putExtra(CalendarContract.EXTRA_EVENT_BEGIN_TIME, cache.calendarData)
            .putExtra(CalendarContract.Events.DESCRIPTION, cache.url)
        IntentHelper.openIntent(activity, intent)
    }
}

/** Receiver of the app's hidden text lookups ([FeatureAccess.getHandler]). */
object TextProvider {
    fun instance(): Any? = FeatureAccess.getHandler()
}

/** Icons of the records of projects. */
object ProjectsHelper {
    /** The icon of [record]: its style's icon file, null without one. */
    fun toRecord(record: RecordBase): Any? = (record as? ProfileRecord)?.style()?.iconUrl
}

/** The geocache's hint: the host's screen shows [title] (GUESS: the navigation is not known). */
object CacheHintNavigator {
    fun navigate(host: NavigationHost, title: String) {
        Notifier.show(title, Notifier.Duration.LONG)
        host.onNavigationChanged()
    }
}
