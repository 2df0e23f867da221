package o

import java.io.File

/**
 * Folders of the navigation screens' files: the cached navigation tracks (".lb" files of
 * [CachedNavigationTrack]) lie in the app's folder [AppDirs.CacheDir.NAV_TRACKS].
 */
object FilePaths {

    enum class Folder(val dir: AppDirs.CacheDir) {
        NAV_TRACKS(AppDirs.CacheDir.NAV_TRACKS)
    }

    /** The folder of [folder] (created when missing). */
    @JvmStatic
    fun getFolder(folder: Folder): File? = AppDirs.getDirCache(folder.dir)
}

/** Values of the navigation screens formatted in the app's units ([DisplayFormatter]). */
class Formatters private constructor() {

    fun getFormatter(): Formatters = this

    /** Length of a track, [metres], in the app's length units, with the unit when [withUnit]. */
    fun formatTrackLength(metres: Float, withUnit: Boolean): String =
        DisplayFormatter.settings.formatDistance(metres.toDouble(), withUnit)

    companion object {
        @JvmField
        val instance = Formatters()
    }
}

/** Date of this time (milliseconds), in the device's date format. */
fun Long.formatDate(): String = TextFormatter2.formatDate(this)

/** Stamps this file with [time] as its last use: its modification time, which [CachedNavigationTrack] reads. */
fun File.setLastUse(time: Long): Boolean = setLastModified(time)

/** Key of the turn instruction a navigation track's waypoint stands for (as [IconNames] keeps it). */
private const val KEY_TURN_TYPE = "turn_type"

/** Turn instruction of this waypoint of a navigation track, [TurnType.UNDEFINED] when it has none. */
private fun ProfileRecord.navTurnType(): TurnType =
    (getExtra(KEY_TURN_TYPE) as? Int)?.let { TurnType.fromId(it) } ?: TurnType.UNDEFINED

/** A via point the navigation passes on its way (a pass-place waypoint). */
val ProfileRecord.isStart: Boolean
    get() = navTurnType() == TurnType.PASS_PLACE

/** The destination of the navigation (an arrival waypoint). */
val ProfileRecord.isEnd: Boolean
    get() = navTurnType().let {
        it == TurnType.ARRIVE_DEST || it == TurnType.ARRIVE_DEST_LEFT || it == TurnType.ARRIVE_DEST_RIGHT
    }

/** Navigations started from the navigation screens. */
object GuidanceActions {

    /** Computes and starts the navigation [request] asks for (see [RouteCalculator]). */
    @JvmStatic
    fun startNavigation(activity: android.app.Activity, request: common.NavigationRequest): Boolean =
        RouteCalculator.calculate(request)
}

/**
 * Options of the running navigation in a screen's menu: item 1365 ends it (shown while a
 * navigation runs).
 */
object NavigationOptions {

    /** Adds the options to [menu] (group [group]) of [activity]. */
    fun addMenu(activity: android.app.Activity, menu: android.view.Menu, group: Int) {
        if (Navigation.isActive) {
            menu.add(group, 1365, android.view.Menu.NONE, com.dradenia.locus.core.R.string.navigation)
        }
    }

    /** Item 1365 of group [group] was picked in [activity]: the navigation ends. */
    fun handleItem(activity: android.app.Activity, group: Int) {
        NavigationTasks.stopNavigation()
        activity.invalidateOptionsMenu()
    }
}
