package o

import android.app.Activity
import android.content.Intent
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.EditText
import android.widget.TextView
import androidx.appcompat.app.AlertDialog
import androidx.fragment.app.DialogFragment
import androidx.lifecycle.LiveData
import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.ViewModel
import androidx.lifecycle.ViewModelProvider
import com.dradenia.locus.core.R
import com.dradenia.locus.maps.services.Type
import app.Logger4

// Parts of the map manager screen (o/MapManagerActivity.kt) and its lists that the first commit
// names but holds nowhere: its view model, router, online maps presenter, add-map picker and pages.

/** Result of a dialog of the map manager: a value, a cancel, or an error with its message. */
sealed class DialogResult<T> {
    class Ok<T>(val value: T?) : DialogResult<T>()
    class Cancel<T> : DialogResult<T>()
    class Error<T>(val message: String) : DialogResult<T>()
}

/**
 * State of the map manager screen, made from the intent that opened it: which page shows (0 the
 * maps list, 1 the hint to add maps while there are none, 2 the WMS page, opened on a web
 * service or after one was added), the sources added there, and the search text of the list. Made without an intent (not single mode) when a page asks for it
 * before its screen did, as after the app was restored.
 */
class MapManagerViewModel(private val intent: Intent = Intent()) : ViewModel() {

    private val sources = MutableLiveData<DialogResult<String>>()

    private val maps = MutableLiveData<Int>()

    private val display = MapManagerDisplaySettings()

    /** The list shows the offline maps (the drawer's box); set again when the maps changed. */
    val mapsChanged = ValueLiveData(display.offline.value)

    /** The list shows the online maps offered (the drawer's box); set again when they changed. */
    val sourcesChanged = ValueLiveData(display.online.value)

    /** The list shows the web services' maps (the drawer's box); set again when they changed. */
    val providersChanged = ValueLiveData(display.ws.value)

    /** Store items offered above the listed maps (the store stand-in offers none). */
    val suggestions = ValueLiveData<List<app.StoreItem>>(emptyList())

    /** Text the lists are filtered by, empty for all. */
    val query = MutableLiveData("")

    /** The structure page's (app/MapStructurePanel.kt) boxes: the drawer's, as the list's above. */
    val onlineEnabled get() = sourcesChanged
    val localEnabled get() = mapsChanged
    val webServicesEnabled get() = providersChanged

    /** The structure page's top list, the list it starts on and the list it shows. */
    val rootList = app.ListController.create { it.id = "root"; it.title = ResourceHelper.getString(R.string.maps) }
    val startList get() = rootList
    val currentList = ValueLiveData(rootList)

    init {
        // the maps folder is scanned again when maps were added or removed since the last scan
        if (MapManager.existsNewMaps()) {
            MapManager.initialize(null, true, null, null)
        }
        maps.value = if (intent.getStringExtra("EXTRA_WS_SERVICE_TYPE") in arrayOf(Type.WMS.name, Type.WMTS.name)) 2
            else if (MapManager.getMapInfos().isEmpty() && MapProviderRegistry.getItems(true).isEmpty()) 1 else 0
    }

    /** The maps changed or the drawer's boxes did: the lists show them again. */
    fun reload() {
        mapsChanged.value = display.offline.value
        sourcesChanged.value = display.online.value
        providersChanged.value = display.ws.value
    }

    fun sourceEvents(): LiveData<DialogResult<String>> = sources

    fun mapEvents(): LiveData<Int> = maps

    /** The screen is open to pick one map (MapPickerLauncher's sub-item filter). */
    fun isSingleMode(): Boolean = intent.hasExtra("EXTRA_L_PICK_SUB_ITEM_FROM_TYPES")

    /** A web service at [url]: WMTS when its address says so, else WMS. */
    fun addSource(url: String, name: String, pass: String) {
        if (url.contains("wmts", true)) addWmtsSource(url, name, pass) else addWmsSource(url, name, pass)
    }

    fun addWmsSource(url: String, name: String, pass: String) = addService(Type.WMS, url, name, pass)

    fun addWmtsSource(url: String, name: String, pass: String) = addService(Type.WMTS, url, name, pass)

    private fun addService(type: Type, url: String, name: String, pass: String) {
        if (url.isBlank() || url == "https://") {
            sources.value = DialogResult.Cancel()
            return
        }
        try {
            WsServiceManager.addService(AppContext.context, type, url, name, pass)
            sources.value = DialogResult.Ok(url)
            // the web services page lists the maps of the service added
            if (type == Type.WMS || type == Type.WMTS) maps.value = 2
            reload()
            org.greenrobot.eventbus.EventBus.getDefault().post(MapEvents.MapsChanged())
        } catch (e: Exception) {
            sources.value = DialogResult.Error(e.message ?: url)
        }
    }
}

/** Titles and navigation of the map manager screen around its page container [containerId]. */
class Router(private val activity: DrawerActivity, private val containerId: Int) {

    /** Shows [title] in the toolbar, as its subtitle when [sub]. */
    fun setTitle(title: String, sub: Boolean = false) {
        val bar = activity.supportActionBar
        if (sub && bar != null) {
            bar.subtitle = title
        } else {
            ActivityHelper.setTitle(activity, title)
        }
    }

    /** A page was opened in the container: the drawer it was chosen from closes. */
    fun navigate() {
        activity.closeDrawer()
    }
}

/** Listener of an action on a row of the map manager's lists. */
class ItemActions {
    fun interface Listener {
        /** The row's item changed (or was removed). */
        fun onChanged()
    }
}

/** A live value that always holds one (never null). */
class ValueLiveData<T : Any>(value: T) : MutableLiveData<T>(value) {
    override fun getValue(): T = super.getValue()!!
}

/** What the map manager's lists ask their screen for (BaseMapFragment passes them on). */
interface PanelCallback {
    fun onErrorEvent(event: MapListItem)
    fun onMapAction(view: View, map: MapCreator, listener: ItemActions.Listener)
    fun onSourceAction(view: View, source: MapSourceInfo, listener: ItemActions.Listener)
    fun onProviderAction(view: View, result: ProviderSimple, listener: ItemActions.Listener)
}

/** Base of a presenter of the map manager: active between its screen's create and destroy. */
abstract class MapManagerPresenter(protected val activity: Activity) {
    protected var active = false
        private set

    fun onCreate() {
        active = true
    }

    fun onDestroy() {
        active = false
    }

    /** The main map shows the choice: back to the main screen. */
    protected fun done(result: MapController.SetMapResult) {
        if (result == MapController.SetMapResult.VALID) {
            activity.finish()
        }
    }
}

/** Online maps picked in the map manager: shown as the main map. */
class OnlineMapsPresenter(activity: Activity) : MapManagerPresenter(activity) {

    fun onItemSelected(map: OnlineMapProvider) {
        if (!active) return
        MapContent.current().setOnlineMap(map)
        done(MapController.SetMapResult.VALID)
    }

    fun onMapAction(view: View, map: MapCreator, listener: ItemActions.Listener) {
        onItemSelected(map)
        listener.onChanged()
    }
}

/** An entry of the add-map picker: a header, or an action with its [id] (and an item it stands for). */
class SourceEntry(val id: Long, val payload: Any? = null, init: (Builder) -> Unit = {}) {

    class Builder {
        var title: CharSequence = ""
            private set
        var description: CharSequence = ""
            private set
        var iconRes: Int = 0
            private set

        fun setTitle(res: Int) { title = ResourceHelper.getString(res) }
        fun setDescription(res: Int) { description = ResourceHelper.getString(res) }
        fun setIcon(res: Int) { iconRes = res }
    }

    val content = Builder().also(init)

    val isHeader: Boolean get() = id < 0

    companion object {
        fun header(title: Int) = SourceEntry(-1) { it.setTitle(title) }

        /** The entry of a list's [item] (a map, a map source or a web service). */
        fun of(item: Any) = SourceEntry(0, item)
    }
}

/** Picker of an entry of a list ([SourceEntry]), shown as a dialog with its headers as sections. */
object SourcePicker {

    class Builder(val activity: Activity, val cancelable: Boolean) {
        var title: CharSequence = ""
        var iconRes: Int = 0
            private set

        fun setHeader(title: Int, icon: Int) {
            this.title = ResourceHelper.getString(title)
            this.iconRes = icon
        }
    }

    fun show(builder: Builder, entries: List<SourceEntry>, onSelected: (SourceEntry) -> Boolean) {
        val labels = entries.map {
            if (it.isHeader) it.content.title.toString().uppercase() else "    " + it.content.title
        }
        AlertDialog.Builder(builder.activity)
            .setTitle(builder.title)
            .setIcon(builder.iconRes)
            .setCancelable(builder.cancelable)
            .setItems(labels.toTypedArray()) { dialog, which ->
                val entry = entries[which]
                if (!entry.isHeader && onSelected(entry)) {
                    dialog.dismiss()
                }
            }
            .show()
    }
}

/** What a launch of a service screen of the app asks for: its path of screen ids. */
class LaunchRequest(val path: IntArray) {
    companion object {
        fun create(vararg path: Int) = LaunchRequest(path)
    }
}

/** Launch of a service screen of the app; the store is its only one here (its stand-in, nothing bought). */
object ServiceLauncher {
    fun open(activity: Activity?, request: LaunchRequest) {
        Logger4.d("ServiceLauncher", "open($activity, ${request.path.joinToString("/")})")
        AppLauncher.openStore()
    }
}

/** A page of the map manager screen; it may take the back key first. */
abstract class BackHandlingFragment : BaseMapFragment() {
    /** @return true when the page handled the back key */
    open fun handleBack(): Boolean = false
}

/** Shown while there are no maps, offline or online: how to add some. */
class MapsHintFragment : BackHandlingFragment() {
    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View {
        val view = inflater.inflate(R.layout.map_manager_list, container, false)
        view.findViewById<TextView>(R.id.text_view_empty).text =
            getString(R.string.nothing_here_yet) + "\n" + getString(R.string.tap_X_to_add_folder_maps)
        return view
    }
}

/** Search of the map manager: the text typed filters its lists. */
class SearchDialog : DialogFragment() {
    override fun onCreateDialog(savedInstanceState: Bundle?): android.app.Dialog {
        val model = ViewModelProvider(requireActivity()).get(MapManagerViewModel::class.java)
        val input = EditText(requireContext())
        input.setText(model.query.value)
        return AlertDialog.Builder(requireContext())
            .setTitle(R.string.search)
            .setView(input)
            .setPositiveButton(android.R.string.ok) { _, _ -> model.query.value = input.text.toString().trim() }
            .setNegativeButton(android.R.string.cancel, null)
            .create()
    }
}

/** A display setting of the map manager's drawer, kept in the app's settings. */
class StoredValue<T : Any>(private val pref: StoredPreference<T>) {
    var value: T
        get() = pref.get()
        set(v) = pref.set(v)
}

/** Display settings of the map manager (its drawer): the list mode and which kinds of maps show. */
class MapManagerDisplaySettings : ViewModel() {
    val displayMode = StoredValue(IntSetting("KEY_I_MAP_MANAGER_DISPLAY_MODE", 0))
    val online = StoredValue(BooleanSetting("KEY_B_MAP_MANAGER_DISPLAY_ONLINE", true))
    val offline = StoredValue(BooleanSetting("KEY_B_MAP_MANAGER_DISPLAY_OFFLINE", true))
    val ws = StoredValue(BooleanSetting("KEY_B_MAP_MANAGER_DISPLAY_WS", true))
}
