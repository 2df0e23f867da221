package o

import android.app.Activity
import android.app.AlertDialog
import android.content.Context
import android.content.Intent
import android.content.res.Configuration
import android.content.res.Resources
import android.graphics.Bitmap
import android.graphics.Canvas
import android.graphics.Paint
import android.graphics.PorterDuff
import android.graphics.PorterDuffColorFilter
import android.graphics.drawable.Drawable
import android.os.Handler
import android.os.Looper
import android.util.AttributeSet
import android.view.Gravity
import android.view.View
import android.view.ViewGroup
import android.view.inputmethod.InputMethodManager
import android.widget.EditText
import android.widget.LinearLayout
import android.widget.PopupMenu
import android.widget.ProgressBar
import android.widget.TextView
import android.widget.Toast
import androidx.constraintlayout.widget.Group
import androidx.lifecycle.LifecycleOwner
import androidx.lifecycle.LiveData
import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.ViewModel
import androidx.recyclerview.widget.RecyclerView
import com.dradenia.android.wsLibrary.data.network.model.ServiceEntity
import com.dradenia.android.wsLibrary.data.network.model.ServiceTypeEntity
import com.dradenia.android.wsLibrary.data.network.model.WMServiceStatus
import com.dradenia.android.wsLibrary.data.network.model.WsTag
import com.dradenia.locus.core.R
import com.dradenia.locus.maps.services.Type
import com.google.android.material.chip.Chip
import com.google.android.material.chip.ChipGroup
import kotlinx.coroutines.CoroutineDispatcher
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.SupervisorJob
import kotlinx.coroutines.cancel
import org.greenrobot.eventbus.EventBus
import java.io.IOException
import java.net.HttpURLConnection
import java.net.URL

// Pieces of the web-service search (WsSearchDialog, FeatureLoader, ServiceManager and the row
// classes of its list) that its files name and nothing else holds.

// ---- names of the web-service catalogue's entities (com.dradenia.android.wsLibrary) ----

/** A service of the catalogue: a search result. */
typealias ServiceItem = ServiceEntity

/** A service of the catalogue, as the loader names it. */
typealias ServiceInfo = ServiceEntity

/** A tag of the catalogue. */
typealias TagItem = WsTag

/** A tag of the catalogue, as the search dialog names it. */
typealias ServiceTag = WsTag

/** A tag of the catalogue, as the loader names it. */
typealias ServiceEntry = WsTag

/** Long-term availability of a service. */
typealias Availability = WMServiceStatus

/** Kind of web service (WMS, WMTS, WFS). */
typealias WsServiceType = ServiceTypeEntity

val ServiceEntity.serviceType: ServiceTypeEntity get() = type
val ServiceEntity.name: String get() = title
val ServiceEntity.description: String get() = abstract
val ServiceEntity.availability: WMServiceStatus get() = longTermStatus
val ServiceEntity.ratingCount: Int get() = rated

/** The tags the service names. */
val ServiceEntity.tags: Array<WsTag>
    get() = relevantTags.map { t -> WsTag().apply { id = t } }.toTypedArray()

fun ServiceEntity.attribute(): ServiceTypeEntity = type
fun ServiceEntity.url(): String = url

/** Results of a search answer. */
fun WslGetServices.SearchResponseEntity.items(): List<ServiceEntity> = services

val WsTag.name: String get() = id
val WsTag.iconPath: String get() = icon
fun WsTag.id(): String = id
fun WsTag.index(): String = id

/** Icon of a kind of service. */
val ServiceTypeEntity.iconRes: Int
    get() = when (this) {
        ServiceTypeEntity.WMS -> R.drawable.ic_wms
        ServiceTypeEntity.WMTS -> R.drawable.ic_wmts
        ServiceTypeEntity.WFS -> R.drawable.ic_wfs
    }

/** Name of the kind of service, as the user reads it. */
fun Type.label(): String = name

// ---- loading ----

/** Observable state of one load; set from any thread, delivered on the main thread. */
class LoadStateHolder<T> : LiveData<LoadState<T>>(LoadState.Idle) {

    private fun put(state: LoadState<T>) {
        if (Looper.myLooper() == Looper.getMainLooper()) value = state else postValue(state)
    }

    /** A load started. */
    fun reset() = put(LoadState.Loading())

    /** The load gave [data]. */
    fun set(data: T) = put(LoadState.Success(data))

    /** The load failed with [error]. */
    fun post(error: ErrorResult) = put(LoadState.Error(UiText.Plain(error.message)))

    /** Nothing loaded. */
    fun clear() = put(LoadState.Idle)

    /** Calls [block] with each state while [owner] is started. */
    fun observeData(owner: LifecycleOwner, block: (LoadState<T>) -> Unit) = observe(owner) { block(it) }
}

/** The chosen value of a list, null for none. */
class SelectionHolder<T> : MutableLiveData<T?>(null) {
    fun get(): T? = value
    fun set(v: T?) {
        value = v
    }
}

/** View model that runs its loads in [scope], cancelled when it is cleared. */
abstract class BaseLoader : ViewModel() {
    val scope: CoroutineScope = CoroutineScope(SupervisorJob() + Dispatchers.Main)

    override fun onCleared() {
        scope.cancel()
    }
}

/** Runs [action] with the last value given, [delayMs] after the last call. */
class ThrottledAction<T>(private val delayMs: Long, private val action: (T) -> Unit) {
    private val handler = Handler(Looper.getMainLooper())
    private var pending: Runnable? = null

    operator fun invoke(value: T) {
        pending?.let { handler.removeCallbacks(it) }
        val r = Runnable { pending = null; action(value) }
        pending = r
        handler.postDelayed(r, delayMs)
    }
}

/** Result of a request to the catalogue. */
sealed class FetchResult<out T> {
    class Success<T>(val value: T) : FetchResult<T>()
    class Failure(val error: ErrorResult) : FetchResult<Nothing>()
    object Loading : FetchResult<Nothing>()
    object Empty : FetchResult<Nothing>()
}

/** Tags of the search and their events. */
object TagChipBinder {

    /** The kinds of service the search asks for. */
    fun attributes(): Array<InputAttribute> = ServiceManager.supportedInputs

    /** A tag was chosen to narrow the search. */
    class ServiceSelected(private val tag: WsTag) {
        fun service(): WsTag = tag
    }

    /** The chosen tag was taken away. */
    class ServiceDeselected
}

/** Tags the catalogue knows. */
object DefaultDetail {
    val mapProvider = KnownTags()

    class KnownTags {
        val ids = LinkedHashSet<String>()
        fun addProvider(id: String) {
            ids.add(id)
        }
    }
}

// ---- web requests of a service's capabilities ----

/** A GET request, with the headers [headers] it sends. */
class WsRequest {
    var url: String = ""
    val headers = LinkedHashMap<String, String>()

    fun addParam(key: String, value: String) {
        headers[key] = value
    }
}

/** Answer of a request: its HTTP [code] and [body]. */
class WsResponse(val code: Int, val body: ByteArray?) {
    val isSuccessful: Boolean get() = code in 200..299
}

/** Runs requests to web services. */
object ElementContact {
    fun newRequest(): WsRequest = WsRequest()

    fun execute(req: WsRequest): WsResponse {
        val c = URL(req.url).openConnection() as HttpURLConnection
        req.headers.forEach { (k, v) -> c.setRequestProperty(k, v) }
        try {
            val code = c.responseCode
            val body = if (code in 200..299) c.inputStream.use { it.readBytes() } else null
            return WsResponse(code, body)
        } finally {
            c.disconnect()
        }
    }
}

/** Reads answers of web services. */
object ElementArrayParameter {
    fun errorOf(resp: WsResponse): ErrorResult = ErrorResult.create(resp.code, "HTTP ${resp.code}")
    fun bytesOf(resp: WsResponse): ByteArray? = resp.body
}

/** A web service the user adds: its [type], its index in the catalogue and its name once read. */
class WsService(val type: Type, val index: String) {
    var name: String = ""
        private set

    fun updateName(value: String) {
        name = value
    }
}

/** The web services the user added (kept in the app's preferences). */
object WsServiceManager {

    private const val PREFS = "ws_services"

    private fun prefs() = AppContext.context.getSharedPreferences(PREFS, Context.MODE_PRIVATE)

    /** Adds the service at [url] of [type]. */
    fun addService(context: Context, type: Type, url: String, user: String, pass: String) {
        prefs().edit().putString(url, "${type.name}|$user").apply()
    }

    /** The service at [url] was added. */
    fun isAdded(url: String): Boolean = prefs().contains(url)

    /** The service at [url] was added with a user name (its maps aren't open to all). */
    fun isProtected(url: String): Boolean = prefs().getString(url, null)?.substringAfter('|', "")?.isNotEmpty() == true

    /** The added service [key] is enabled (added). */
    fun isEnabled(key: String): Boolean = isAdded(key)

    /** The service at [url] is no longer added. */
    fun remove(url: String) {
        prefs().edit().remove(url).apply()
    }

    /** A tap on [map] needs no step: never for a map of the services added (it is shown or hidden). */
    fun isReady(map: WmsMapArgs): Boolean = false

    /** Addresses of the services of [type] added. */
    fun services(type: Type): List<String> =
        prefs().all.filter { (it.value as? String)?.substringBefore('|') == type.name }.keys.sorted()
}

/** A service of a kind, as the service manager checks it. */
class ServiceRef(val serviceId: String, val key: String)

/** Opens the screen of an added web service: the map manager on its web-services page. */
object WsServiceScreen {
    fun open(activity: Activity, service: WsService) {
        val intent = Intent().setClassName(activity, "o.MapManagerActivity")
            .putExtra("EXTRA_WS_SERVICE_TYPE", service.type.name)
            .putExtra("EXTRA_WS_SERVICE_NAME", service.name)
        activity.startActivity(intent)
    }
}

// ---- views ----

/** State of the search list's area: the list, or a message, or progress over it. */
class ServicePresenter(root: View, listId: Int) {

    private val list: View = root.findViewById(listId)
    private val message: TextView = root.findViewById(R.id.text_view_message)
    private val progress: ProgressBar = root.findViewById(R.id.progress_bar)
    private val handler = Handler(Looper.getMainLooper())

    /** Shows the list, hides message and progress. */
    fun hide() {
        message.visibility = View.GONE
        progress.visibility = View.GONE
        list.visibility = View.VISIBLE
    }

    /** Shows [text] instead of the list. */
    fun showMessage(text: UiText) {
        progress.visibility = View.GONE
        list.visibility = View.GONE
        message.text = text.get(message.context)
        message.visibility = View.VISIBLE
    }

    /** Shows progress instead of the list. */
    fun showProgress(show: Boolean) {
        progress.visibility = if (show) View.VISIBLE else View.GONE
        if (show) {
            list.visibility = View.GONE
            message.visibility = View.GONE
        }
    }

    /** Ends the progress of an action. */
    fun setActive(active: Boolean) = showProgress(active)

    /** Runs [block] after [duration]. */
    fun restoreAfter(duration: UiNotifier.Duration, block: () -> Unit) {
        handler.postDelayed(block, duration.ms)
    }

    companion object {
        /** The added services of a kind. */
        fun find(serviceId: String): WsServiceManager = WsServiceManager
    }
}

/** Group of the search's views shown and hidden together. */
class ViewsGroup @JvmOverloads constructor(context: Context, attrs: AttributeSet? = null) : Group(context, attrs) {
    fun show() {
        visibility = View.VISIBLE
    }

    fun hide() {
        visibility = View.GONE
    }
}

/** Chips of tags. */
open class TagChipGroup @JvmOverloads constructor(context: Context, attrs: AttributeSet? = null) : ChipGroup(context, attrs)

/** Chip of one tag. */
class TagChipView @JvmOverloads constructor(context: Context, attrs: AttributeSet? = null) : Chip(context, attrs)

/** Row of tags' icons. */
class TagIconGroup @JvmOverloads constructor(context: Context, attrs: AttributeSet? = null) : LinearLayout(context, attrs) {
    companion object {
        /** Size of a tag's icon (px). */
        val ICON_SIZE: Int get() = (16 * Resources.getSystem().displayMetrics.density).toInt()
    }
}

/** One entry of a chip list: a tag, or a header. */
class TagEntry(val id: Int, init: TagEntry.() -> Unit = {}) {
    var title: CharSequence = ""
    var icon: Drawable? = null
    var tag: Any? = null
    var closeable = true
    var isHeader = false
    var isSelected = false
        private set

    init {
        init(this)
    }

    fun select() {
        isSelected = true
    }

    companion object {
        fun header(title: CharSequence) = TagEntry(-1) { this.title = title; isHeader = true }
    }
}

/** Chips of entries in one view. */
class TagChipContainer(context: Context) {
    private val group = TagChipGroup(context)
    private var entries: List<TagEntry> = emptyList()
    val view: View get() = group

    fun setTags(items: List<TagEntry>, mode: Int) {
        entries = items
    }

    fun refresh() {
        group.removeAllViews()
        entries.forEach { e ->
            group.addView(TagChipView(group.context).apply { text = e.title; chipIcon = e.icon })
        }
    }
}

/** Dialog of chips. */
object ChipDialog {

    enum class Position { TOP, MIDDLE, BOTTOM }

    class Builder(val context: Context, cancelable: Boolean) {
        internal val builder: AlertDialog.Builder = AlertDialog.Builder(context).setCancelable(cancelable)
        private var content: View? = null

        fun setTitle(res: Int) {
            builder.setTitle(res)
        }

        fun addContent(view: View, scroll: Boolean) {
            content = view
        }

        /** Shows the dialog with its content at [position] of the screen. */
        fun setPosition(position: Position) {
            content?.let { builder.setView(it) }
            val d = builder.create()
            d.window?.setGravity(if (position == Position.TOP) Gravity.TOP else if (position == Position.BOTTOM) Gravity.BOTTOM else Gravity.CENTER)
            d.show()
        }
    }

    /** Shows [entries] to choose one; [onSelected] gets the chosen tag entry. */
    fun setItems(builder: Builder, entries: List<TagEntry>, onSelected: (TagEntry) -> Boolean) {
        val rows = entries.filter { !it.isHeader }
        builder.builder.setItems(rows.map { it.title }.toTypedArray()) { _, which -> onSelected(rows[which]) }
        builder.builder.show()
    }
}

/** Style of tags' containers. */
enum class ViewStyle {
    STYLE_3;

    fun decorate(view: View, elevated: Boolean) {
        view.setPadding(0, 0, 0, 0)
    }

    fun createEmptyView(context: Context, text: CharSequence): View = TextView(context).apply { this.text = text }
}

/** Dispatcher of background loads. */
object DispatcherHolder {
    fun get(): CoroutineDispatcher = Dispatchers.IO
}

/** Tints bitmaps. */
object BitmapTinter {
    fun tint(src: Bitmap, color: Int, mode: PorterDuff.Mode): Bitmap? {
        val out = Bitmap.createBitmap(src.width, src.height, Bitmap.Config.ARGB_8888)
        val paint = Paint().apply { colorFilter = PorterDuffColorFilter(color, mode) }
        Canvas(out).drawBitmap(src, 0f, 0f, paint)
        return out
    }
}

/** Size of the screen. */
object UtilityUtils {
    fun isLargeScreen(): Boolean =
        Resources.getSystem().configuration.isLayoutSizeAtLeast(Configuration.SCREENLAYOUT_SIZE_LARGE)
}

/** Short messages to the user. */
object UiNotifier {
    enum class Duration(val ms: Long) { SHORT(2000L), LONG(3500L) }

    fun showToast(text: CharSequence) {
        Toast.makeText(AppContext.context, text, Toast.LENGTH_SHORT).show()
    }
}

/** The soft keyboard. */
object KeyboardUtils {
    fun hide(view: View) {
        val imm = view.context.getSystemService(Context.INPUT_METHOD_SERVICE) as InputMethodManager
        imm.hideSoftInputFromWindow(view.windowToken, 0)
    }

    fun hideKeyboard(view: View) = hide(view)

    /** Focuses [view] and shows the keyboard for it. */
    fun showKeyboard(view: View) {
        view.requestFocus()
        (view.context.getSystemService(Context.INPUT_METHOD_SERVICE) as InputMethodManager).showSoftInput(view, 0)
    }
}

/** Loading mark of a text field: its end shows a progress hint while loading. */
fun EditText.setLoading(loading: Boolean) {
    isActivated = loading
}

/** The object attached to the row. */
var ListItem.extra: Any?
    get() = extraTag
    set(value) {
        extraTag = value
    }

/** The row's title as text. */
fun ListItem.getTitleText(): CharSequence =
    title ?: if (titleRes != 0) ResourceHelper.getString(titleRes) else ""

/** Marks the row as already added: shown checked, not enabled. */
fun ListItem.markAdded() {
    isChecked = true
    isEnabled = false
}

/** Popup menu of a row. */
class ListPopup(context: Context, anchor: View) {
    private val popup = PopupMenu(context, anchor)
    private val actions = HashMap<Int, Pair<ListItem, (ListItem) -> Boolean>>()

    fun addItem(id: Long, titleRes: Int, iconRes: Int, action: (ListItem) -> Boolean) {
        popup.menu.add(0, id.toInt(), actions.size, titleRes)
        actions[id.toInt()] = Pair(ListItem(id) { setTitle(titleRes); setIcon(iconRes) }, action)
    }

    fun show() {
        popup.setOnMenuItemClickListener { mi -> actions[mi.itemId]?.let { it.second(it.first) } ?: false }
        popup.show()
    }
}

/** Adapter of rows of [ListItem]s shown by [ListItemView]s. */
abstract class TagChipBinderBase(context: Context, private val items: List<ListItem>) :
    core.ShapeListAdapter(context, items) {

    interface OnItemClickListener {
        fun onItemClick(adapter: TagChipBinderBase, item: ListItem, position: Int)
    }

    interface OnItemMenuListener {
        fun isEnabled(e: ListItem): Boolean
        fun onMenuShow(e: ListItem, anchor: View)
    }

    var itemClickListener: OnItemClickListener? = null
    var itemMenuListener: OnItemMenuListener? = null

    /** Sets up a new row view. */
    open fun onBindHeader(view: ListItemView) {}

    /** Binds [item] into its row. */
    open fun onBindItem(holder: ListItemView, item: ListItem, position: Int) {}

    fun refreshItems() = notifyDataSetChanged()

    override fun getItemCount(): Int = items.size

    override fun getItemViewType(position: Int): Int = if (items[position].isHeader) 1 else 0

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): RecyclerView.ViewHolder {
        val view: View = if (viewType == 1) TextView(parent.context).apply { setPadding(32, 24, 32, 8) }
        else ListItemView(parent.context).also { onBindHeader(it) }
        view.layoutParams = RecyclerView.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT)
        return object : RecyclerView.ViewHolder(view) {}
    }

    override fun onBindViewHolder(holder: RecyclerView.ViewHolder, position: Int) {
        val item = items[position]
        val v = holder.itemView
        if (v is TextView) {
            v.text = item.getTitleText()
            return
        }
        val row = v as ListItemView
        row.setupFromItem(item)
        val menu = itemMenuListener
        if (menu != null && menu.isEnabled(item)) {
            row.setMenuItem(R.drawable.ic_more_ver) { anchor -> menu.onMenuShow(item, anchor) }
        }
        row.setOnClickListener { itemClickListener?.onItemClick(this, item, holder.bindingAdapterPosition) }
        onBindItem(row, item, position)
    }
}

/** Screen that asks for a web service's address (and optional user and password). */
object UrlInputScreen {

    class Params(val requestCode: Int) {
        internal var titleText: CharSequence = ""
        internal var iconRes = 0
        internal var inputTypeValue = 0
        internal var defaultText = ""
        internal var hintText: CharSequence = ""
        internal var historyKeyName = ""
        internal var withCredentials = false

        fun setTitle(v: CharSequence) { titleText = v }
        fun setIcon(v: Int) { iconRes = v }
        fun setInputType(v: Int) { inputTypeValue = v }
        fun setDefaultValue(v: String) { defaultText = v }
        fun setHint(v: CharSequence) { hintText = v }
        fun setHistoryKey(v: String) { historyKeyName = v }
        fun setCredentialsEnabled(v: Boolean) { withCredentials = v }
    }

    /** Asks for the address; the answer comes as an ActivityResultEvent of the request code. */
    fun start(context: Context, params: Params) {
        val layout = LinearLayout(context).apply { orientation = LinearLayout.VERTICAL }
        val url = EditText(context).apply { inputType = params.inputTypeValue; setText(params.defaultText); hint = params.hintText }
        val user = EditText(context)
        val pass = EditText(context)
        layout.addView(url)
        if (params.withCredentials) {
            layout.addView(user)
            layout.addView(pass)
        }
        AlertDialog.Builder(context).setTitle(params.titleText).setView(layout)
            .setPositiveButton(android.R.string.ok) { _, _ ->
                val data = Intent().putExtra("url", url.text.toString())
                    .putExtra("name", user.text.toString()).putExtra("pass", pass.text.toString())
                EventBus.getDefault().post(EventBusEvents.ActivityResultEvent(params.requestCode, Activity.RESULT_OK, data))
            }
            .setNegativeButton(android.R.string.cancel) { _, _ ->
                EventBus.getDefault().post(EventBusEvents.ActivityResultEvent(params.requestCode, Activity.RESULT_CANCELED, null))
            }
            .show()
    }

    /** The address of an answer, null when cancelled. */
    fun getUrl(resultCode: Int, data: Intent?): String? =
        if (resultCode == Activity.RESULT_OK) data?.getStringExtra("url") else null
}
