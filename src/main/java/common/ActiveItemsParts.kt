package common

import android.content.Context
import o.AppContext
import o.Location2
import o.MapContent
import o.MapItemStore
import o.MenuAdapter
import o.SpinnerItem
import java.io.File

/** A data file shown on the main map (its group among the map's items, see [MapItemStore]). */
class FileLinkInfo(val file: File)

/** The data files shown on the main map ([MapItemStore]). */
object MapItemFiles {

    /** The KML and KMZ files shown on the main map, a new list. */
    fun getKmlItems(): MutableList<FileLinkInfo> = MapItemStore.shownFiles()
        .filter { it.extension.equals("kml", true) || it.extension.equals("kmz", true) }
        .map { FileLinkInfo(it) }.toMutableList()
}

/** Where the map centres on an item. */
class ItemCenterInfo private constructor(val location: Location2) {

    /** The centre of an item; centred while the main map's centre is on it. */
    class Center(val location: Location2) {
        fun isCentered(): Boolean = MapContent.instance.getCenter().let {
            it.lat == location.lat && it.lon == location.lon
        }
    }

    companion object {
        @JvmStatic
        fun create(center: Center): ItemCenterInfo = ItemCenterInfo(center.location)
    }
}

/** Work on the main map that [MapController.execute] runs, higher [Priority] first. */
abstract class MapAction {

    enum class Priority { LOW, MEDIUM, HIGH }

    var priority: Priority = Priority.LOW

    @JvmName("setPriorityValue")
    fun setPriority(priority: Priority) {
        this.priority = priority
    }

    abstract fun run(map: MapContent)
}

/** Centres the main map on [info]'s location. */
class CenterMapAction(private val info: ItemCenterInfo) : MapAction() {
    override fun run(map: MapContent) = map.setCenter(info.location)
}

/** The main map as screens drive it: draws it again, runs [MapAction]s on the main thread. */
object MapController {

    private val pending = ArrayList<MapAction>()

    @JvmStatic
    fun getInstance(): MapController = this

    /** Draws the main map again. */
    fun invalidate() = MapContent.instance.invalidate()

    /** Runs [action] on the main thread, after waiting ones of a higher priority. */
    fun execute(action: MapAction) {
        synchronized(pending) {
            pending.add(action)
            pending.sortByDescending { it.priority }
        }
        AppContext.handler.post {
            val next = synchronized(pending) { pending.removeFirstOrNull() } ?: return@post
            next.run(MapContent.instance)
            MapContent.instance.invalidate()
        }
    }
}

/** Text of an opacity in percents. */
object OpacityFormat {
    fun format(percents: Int): String = "$percents %"
}

/**
 * List rows of [data], each made by [toItem]; a row's check state is its object's ([isChecked]),
 * and switching it goes to [setChecked].
 */
abstract class SpinnerItemsAdapter<T>(
    context: Context,
    private val data: List<T>,
    toItem: (T) -> SpinnerItem
) : MenuAdapter(context, data.map(toItem).toMutableList()) {

    init {
        data.forEachIndexed { i, value -> items[i].isChecked = isChecked(value) }
    }

    /** Sets the check state of [item]; true when it took it. */
    abstract fun setChecked(item: T, checked: Boolean): Boolean

    abstract fun isChecked(item: T): Boolean

    override fun onItemCheckChanged(item: SpinnerItem, position: Int) {
        if (!setChecked(data[position], item.isChecked)) {
            item.isChecked = isChecked(data[position])
        }
    }
}
