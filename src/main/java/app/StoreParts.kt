package app

import android.app.Activity
import android.app.Dialog
import android.content.Context
import android.graphics.BitmapFactory
import android.os.Bundle
import android.os.Handler
import android.os.Looper
import android.view.Gravity
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.EditText
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView
import androidx.appcompat.app.AppCompatActivity
import androidx.fragment.app.DialogFragment
import androidx.fragment.app.FragmentTransaction
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.dradenia.android.library.store.domain.model.product.ProductDefinition
import com.dradenia.android.library.store.domain.model.product.ProductDetail
import com.dradenia.android.library.store.domain.model.product.ProductType
import com.dradenia.locus.core.R
import com.google.android.material.floatingactionbutton.FloatingActionButton
import kotlinx.coroutines.runBlocking
import o.DataResult
import o.DefaultStoreRepository
import o.ErrorResult
import o.IconSize
import o.ItemListAdapter
import o.ListItem
import o.ResourceUtils
import o.SearchHost
import o.StoreRepository
import o.ToastHelper
import kotlin.reflect.KClass

/*
 * The store screen's parts (app/StoreActivity.kt and its search, app/StoreSearchFragment.kt):
 * the store's items are the products the store server sells, loaded through the store repository
 * (o.DefaultStoreRepository): its LoCoins packs and premium subscriptions, with their titles,
 * descriptions and prices.
 */

/** The presenter class of a screen ([StoreActivityBase] makes one for the screen). */
@Target(AnnotationTarget.CLASS)
@Retention(AnnotationRetention.RUNTIME)
annotation class PresenterClass(val value: KClass<*>)

/**
 * Base of the store screen: a screen with a side drawer and the presenter that its
 * [PresenterClass] names.
 */
abstract class StoreActivityBase<P : StorePresenter> : o.DrawerActivity() {

    private var presenter: P? = null

    /** Debug output is on. */
    val debug: FeatureFlags.Switch = FeatureFlags.LOGGING

    /** The drawer of the screen (after enableDrawer). */
    @get:JvmName("storeDrawerLayout")
    val drawerLayout: androidx.drawerlayout.widget.DrawerLayout
        get() = getDrawerLayout()

    /** The screen's presenter, made at the first call. */
    @Suppress("UNCHECKED_CAST")
    fun presenter(): P {
        presenter?.let { return it }
        val cls = javaClass.getAnnotation(PresenterClass::class.java)!!.value.java
        val created = cls.getDeclaredConstructor().newInstance() as P
        presenter = created
        created.attach(this)
        return created
    }

    override fun onStart() {
        super.onStart()
        if (!isFinishing) {
            presenter().onStart()
        }
    }

    override fun onDestroy() {
        presenter?.detach()
        super.onDestroy()
    }
}

/** What the store's search dialog reaches through its host. */
interface StoreHost {
    fun getSearchHandler(): StoreSearchHandler
}

/**
 * Presenter of the store screen: loads the store's items from the store server through the store
 * repository and opens the search, the items and the account.
 */
open class StorePresenter : StoreHost {

    private var activity: StoreActivityBase<*>? = null
    private val repository: StoreRepository = DefaultStoreRepository()
    private val mainHandler = Handler(Looper.getMainLooper())
    private val searchHandler = StoreSearchHandler(this)
    private var loading = false

    /** Items of the store, null until loaded. */
    var items: List<StoreItem>? = null
        private set

    /** Message of a failed load, null when the load succeeded. */
    var error: String? = null
        private set

    fun attach(activity: StoreActivityBase<*>) {
        this.activity = activity
    }

    fun detach() {
        activity = null
    }

    /** The store screen. */
    fun activity(): StoreActivity? = activity as? StoreActivity

    /** Loads the items once, when the screen starts. */
    fun onStart() {
        if (items == null && !loading) {
            load()
        }
    }

    /** Loads the products and their details from the store server, then shows the store's main page. */
    fun load() {
        loading = true
        Thread {
            val result = try {
                runBlocking { loadItems() }
            } catch (e: Exception) {
                Logger4.e(e, "StorePresenter", "load()")
                DataResult.Error(0, e.message ?: "")
            }
            mainHandler.post {
                loading = false
                when (result) {
                    is DataResult.Success -> {
                        items = result.data
                        error = null
                    }
                    is DataResult.Error -> {
                        items = emptyList()
                        error = result.message.toString()
                    }
                    else -> items = emptyList()
                }
                activity()?.takeIf { !it.isFinishing }?.searchFromTop()
            }
        }.start()
    }

    private suspend fun loadItems(): DataResult<List<StoreItem>> {
        val products = repository.downloadProducts()
        if (products !is DataResult.Success) {
            @Suppress("UNCHECKED_CAST")
            return products as DataResult<List<StoreItem>>
        }
        val details = repository.getProductDetails(products.data)
        val known = (details as? DataResult.Success)?.data ?: emptyList()
        return DataResult.Success(products.data.map { product ->
            StoreItem(product, known.firstOrNull { it.product.productId == product.productId })
        })
    }

    /** Item of the store with [id], null if the store has none. */
    fun findItem(id: String): StoreItem? = items?.firstOrNull { it.id() == id }

    /** Items matching [text] (in their ID, title or description, any case). */
    fun search(text: String): List<StoreItem> {
        val all = items ?: return emptyList()
        if (text.isBlank()) {
            return all
        }
        return all.filter {
            it.id().contains(text, true) || it.title().contains(text, true) ||
                    it.description().contains(text, true)
        }
    }

    /** Items the store recommends: those of its items that can be bought, null until loaded. */
    fun recommended(): List<StoreItem>? = items?.filter { it.product.purchasable }

    /** Items of [category]. */
    fun itemsOf(category: StoreCategory): List<StoreItem> =
        items?.filter { it.category() == category } ?: emptyList()

    /** Opens the search dialog with [text]. */
    fun openSearch(text: String) {
        activity()?.setViewContent(ViewContent.search(text), true)
    }

    /** The presenter keeps no page of its own to step back through: back goes to the screen. */
    fun handleBack(): Boolean = false

    fun isLoggedIn(): Boolean = StoreAccounts.instance().account() != null

    /**
     * Opens the sign-in screen (o/LoginActivity.kt), as the account's start helper
     * (UserManager.startAuth) starts it; it signs in through the sign-in stand-in StoreAccounts.
     */
    fun logIn() {
        val act = activity() ?: return
        with(android.content.Intent(act, o.LoginActivity::class.java)) {
            putExtra("taskType", 0)
            putExtra("requestId", LOGIN_REQUEST_ID)
            act.startActivityForResult(this, -1, null)
        }
    }

    override fun getSearchHandler(): StoreSearchHandler = searchHandler

    // categories chosen by the filter of each store page (by the page's ID)
    private val filters = HashMap<String, List<StoreLabel>>()

    /**
     * Data of the store page [viewId] ("category:NAME", "search:TEXT" or the main page): its items,
     * of the categories its filter chose when it chose some; null while the store's items are not loaded.
     */
    fun loadStoreData(viewId: String): common.StoreData? {
        val all = items ?: return null
        val selected = filters[viewId] ?: emptyList()
        val category = StoreCategory.values().firstOrNull { "category:${it.name}" == viewId }
        val text = category?.title() ?: viewId.removePrefix("search:")
        val pageItems = when {
            category != null -> itemsOf(category)
            viewId.startsWith("search:") -> search(text)
            else -> all
        }
        return common.StoreData(viewId, text,
            pageItems.filter { item -> selected.isEmpty() || selected.any { it.category == item.category() } },
            common.StoreFilter(selected))
    }

    /** Shows the items of the page [data] on the store's map page. */
    fun onShowOnMap(data: common.StoreData) {
        activity()?.setViewContent(ViewContent.map(data.viewId, data.text), true)
    }

    /** Opens the whole list of [items]: the page of their category. */
    fun onListClick(items: List<StoreItem>) {
        items.firstOrNull()?.let { activity()?.openCategory(it.category()) }
    }

    /** Shows the page [data] again with the categories that [filter] chose. */
    fun onFilterChanged(data: common.StoreData, filter: common.StoreFilter) {
        filters[data.viewId] = filter.labels.toList()
        val act = activity() ?: return
        act.supportFragmentManager.popBackStackImmediate()
        act.setViewContent(ViewContent.page(data.viewId, data.text), true)
    }

    /** Loads the page's further items: the store's items come in one load, none are left. */
    fun onLoadMore(data: common.StoreData) {
    }

    companion object {
        /** The store's request to the sign-in screen. */
        const val LOGIN_REQUEST_ID = 1010
    }
}

/** Handles the queries and picks of the store's search dialog. */
class StoreSearchHandler(private val presenter: StorePresenter) {

    private var lastResult: StoreSearchResult? = null

    /** Searches the store for [text] in the search dialog; false as the result is there at once. */
    fun onQueryChanged(text: String): Boolean {
        lastResult = resultOf(text)
        searchFragment()?.showResult(lastResult)
        return false
    }

    private fun resultOf(text: String): StoreSearchResult {
        val items = if (text.isBlank()) emptyList() else presenter.search(text)
        val labels = StoreCategory.values().filter { text.isNotBlank() && it.title().contains(text, true) }
            .map { StoreLabel(it) }
        return StoreSearchResult(StoreQuery(text), labels, emptyList(), items)
    }

    fun getLastResult(): StoreSearchResult? = lastResult

    /** Searches again for the last query. */
    fun refreshSearch() {
        val query = lastResult?.getQuery() ?: return
        lastResult = resultOf(query.getText())
    }

    /** Shows the items found for [text] on the store's page. */
    fun search(text: String) {
        presenter.activity()?.search(text)
    }

    fun openLabel(label: StoreLabel, backStack: Boolean) {
        presenter.activity()?.openCategory(label.category)
    }

    fun openRegion(region: StoreRegion, backStack: Boolean) {
        presenter.activity()?.search(region.name)
    }

    fun openItem(item: StoreItem) {
        presenter.activity()?.setViewContent(ViewContent.item(item), true)
    }

    private fun searchFragment(): StoreSearchFragment? =
        presenter.activity()?.supportFragmentManager?.findFragmentByTag("TAG_SEARCH_FRAGMENT") as? StoreSearchFragment
}

/** Something the store sells. */
interface StoreEntity {
    fun id(): String
    fun title(): String
}

/** An item of the store: a product of the store server and its details (title, text, price). */
class StoreItem(val product: ProductDefinition, val detail: ProductDetail?) : StoreEntity {

    override fun id(): String = product.productId

    override fun title(): String = detail?.title ?: product.productId

    fun description(): String = detail?.description ?: ""

    /** Price as the store shows it, empty if unknown. */
    fun price(): String = detail?.price ?: ""

    fun category(): StoreCategory = StoreCategory.of(product.type)

    /**
     * Area of the map the item covers (a map product's outline, from the WKT polygon of its
     * detail) as a line of its corners; null for products that cover none.
     */
    fun area(): o.TrackRecord? {
        val wkt = detail?.obj as? String ?: return null
        val coords = try {
            o.Geometry.fromWkt(wkt).coordinates()
        } catch (e: Exception) {
            Logger4.w("StoreItem", "area(), invalid area of ${id()}: ${e.message}")
            return null
        }
        if (coords.size < 3) {
            return null
        }
        return o.TrackRecord().apply {
            name = title()
            locations = coords.map { o.Location2(it.y, it.x) }.toMutableList()
        }
    }

    /** The item covers an area of the map, which its detail page shows on a map. */
    fun hasOverlay(): Boolean = area() != null

    fun icon(): Int = product.getIcon()

    /** Priority among the regions of a page: a product is no region and has none. */
    fun getPriority(): Int = Int.MAX_VALUE
}

/** Category of the store's items, by the kind of product. */
enum class StoreCategory(private val type: ProductType, private val titleRes: Int) {
    LOCOINS(ProductType.IN_APP, R.string.store_category_locoins),
    PREMIUM(ProductType.SUBSCRIPTION, R.string.store_category_premium);

    fun title(): String = ResourceUtils.getString(titleRes)

    companion object {
        fun of(type: ProductType): StoreCategory = values().firstOrNull { it.type == type } ?: PREMIUM
    }
}

/** A label of the search: a category. */
data class StoreLabel(val category: StoreCategory) {
    val id: Long get() = category.ordinal.toLong()

    /** Type of the label: the categories are the primary labels (1). */
    val type: Int get() = 1

    fun getName(): String = category.title()

    /** Web address of the label's icon: a category has none. */
    fun getIconUrl(): String? = null
}

/** A region of the search (store products have none). */
class StoreRegion(val id: String, val name: String)

/** A query of the store's search. */
class StoreQuery(private val text: String) {
    fun getText(): String = text
}

/** What the search found. */
class StoreSearchResult(
    private val query: StoreQuery? = null,
    private val labels: List<StoreLabel> = emptyList(),
    private val regions: List<StoreRegion> = emptyList(),
    private val items: List<StoreItem> = emptyList()
) {
    fun getQuery(): StoreQuery? = query
    fun getLabels(): List<StoreLabel> = labels
    fun getRegions(): List<StoreRegion> = regions
    fun getItems(): List<StoreItem> = items
}

/** What a page of the store shows. */
class ViewContent private constructor(
    private val type: Type,
    private val id: String,
    private val text: String,
    private val item: StoreItem?,
    val category: StoreCategory?
) {
    enum class Type { CONTENT, SEARCH, MAP, ROUTES }

    fun type(): Type = type
    fun id(): String = id
    fun text(): String = text
    fun item(): StoreItem? = item

    override fun toString(): String = "ViewContent[$type, $id]"

    companion object {
        fun main(): ViewContent = ViewContent(Type.CONTENT, "", "", null, null)
        fun search(text: String): ViewContent = ViewContent(Type.SEARCH, "search:$text", text, null, null)
        fun page(id: String, text: String): ViewContent = ViewContent(Type.CONTENT, id, text, null, null)
        fun map(id: String, text: String): ViewContent = ViewContent(Type.MAP, "map:$id", text, null, null)
        fun item(item: StoreItem): ViewContent = ViewContent(Type.CONTENT, "item:${item.id()}", item.title(), item, null)
        fun category(category: StoreCategory): ViewContent =
            ViewContent(Type.CONTENT, "category:${category.name}", category.title(), null, category)
    }
}

/** Tags of the store's pages in the fragment manager. */
object StoreTags {
    fun tagOf(entity: StoreEntity): String = "store_item_${entity.id()}"
}

/**
 * Steps of the store screen: opens categories and searches, and keeps the steps it opened for the
 * back press.
 */
class StoreController(private val activity: StoreActivity, private val frameId: Int) {

    private val history = ArrayList<ViewContent>()

    fun isEmpty(): Boolean = history.isEmpty()

    /** The page of [id] among the steps taken, null if none (the store's map page asks for its region). */
    fun getView(id: String): ViewContent? = history.lastOrNull { it.id() == id }

    /** Opens the page of [item] of the store's map page: the store's item of its ID. */
    fun openItem(item: o.StoreItemBase) {
        activity.presenter().findItem(item.id.toString())?.let {
            activity.setViewContent(ViewContent.item(it), true)
        }
    }

    /** Back one step. */
    fun goBack() {
        if (history.isNotEmpty()) {
            history.removeAt(history.size - 1)
        }
        activity.supportFragmentManager.popBackStack()
    }

    /** Drops the steps whose pages left the back stack. */
    fun update(force: Boolean) {
        val count = activity.supportFragmentManager.backStackEntryCount
        while (history.size > count) {
            history.removeAt(history.size - 1)
        }
        if (force) {
            StoreLog.d("update(), steps: ${history.size}, top: ${activity.supportFragmentManager.findFragmentById(frameId)}")
        }
    }

    fun applyQuery(query: StoreQuery) {
        search(query.getText(), false)
    }

    /**
     * The section of the store's recommended items; empty while the store's items are not loaded (a
     * screen recreated before its presenter loaded them again), the main page being shown again once loaded.
     */
    val currentStrength: StoreSection?
        get() = StoreSection(activity.presenter().recommended() ?: emptyList())

    /** Data of the store's main page: all the store's items, with the recommended ones. */
    fun getCurrentData(): StoreSection? = StoreSection(activity.presenter().items ?: emptyList(),
        recommended = activity.presenter().recommended() ?: emptyList())

    /** Opens the whole [section]: the store's list of its items. */
    fun select(section: StoreSection) {
        val content = ViewContent.main()
        history.add(content)
        activity.setViewContent(content, true)
    }

    fun openCategory(category: StoreCategory) {
        val content = ViewContent.category(category)
        history.add(content)
        activity.setViewContent(content, true)
    }

    fun search(searchTerm: CharSequence, backStack: Boolean) {
        val content = ViewContent.search(searchTerm.toString())
        history.add(content)
        activity.setViewContent(content, backStack)
    }
}

/**
 * Header of the store screen: its title in the action bar, or the title of a step back to which
 * it leads.
 */
class StoreDialog(private val activity: AppCompatActivity) {

    private var title: CharSequence = ""
    private var categories: List<String>? = null
    private var backTitle: String? = null
    private var backListener: (() -> Unit)? = null

    fun builder(): StoreDialog = this

    fun setTitle(title: CharSequence): StoreDialog {
        this.title = title
        return this
    }

    fun create(flags: Int): StoreDialog {
        refresh()
        return this
    }

    fun setCategories(categories: List<String>?, animate: Boolean) {
        this.categories = categories
    }

    fun setBackTitle(title: String?, listener: (() -> Unit)?) {
        backTitle = title
        backListener = listener
    }

    fun refresh() {
        val shown = backTitle ?: title
        activity.title = shown
        activity.supportActionBar?.title = shown
    }

    fun reset() {
        categories = null
        backTitle = null
        backListener = null
        refresh()
    }
}

/** Views of an activity found at their first use. */
object LazyViews {
    fun <A : Activity, V : View> of(activity: A, id: Int): Lazy<V> =
        lazy(LazyThreadSafetyMode.NONE) { activity.findViewById<V>(id) }
}

/** Short messages to the user. */
object UserMessages {
    enum class Duration { SHORT, LONG }

    /** Shows the message [resId] for a short time. */
    fun show(resId: Int) = show(resId, Duration.SHORT)

    fun show(resId: Int, duration: Duration) {
        ToastHelper.showToast(resId, if (duration == Duration.LONG) ToastHelper.Duration.LONG else ToastHelper.Duration.SHORT)
    }
}

/** The main screen with the map. */
object HomeScreen {
    fun open() {
        o.AppLauncher.callHome()
    }
}

/** Shows the button. */
fun FloatingActionButton.reveal() {
    show()
}

/** Log of the store. */
object StoreLog {
    fun d(msg: String) {
        Logger4.d("Store", msg)
    }
}

/** Shows fragments as dialogs. */
object FragmentDialogs {
    fun show(content: DialogContent, host: o.DialogHost, tag: String) {
        (content as DialogFragment).show(host.getSupportFragmentManager(), tag)
    }
}

/** A fragment that shows itself as a dialog. */
interface DialogContent

/** Transitions between the store's pages. */
object FragmentTransitions {
    fun setup(transaction: FragmentTransaction) {
        transaction.setTransition(FragmentTransaction.TRANSIT_FRAGMENT_FADE)
    }
}

/** Work on the main thread. */
object UiTasks {
    private val handler = Handler(Looper.getMainLooper())

    fun runDelayed(delay: Long, task: () -> Unit) {
        handler.postDelayed(task, delay)
    }
}

/** Tints of icons. */
object IconTints {
    /** Tint of the theme's icons. */
    val DEFAULT: Int
        get() = ResourceUtils.getColor(R.color.grey_dark)

    /** Tint of the icons of menu items. */
    val result: Int
        get() = o.ThemeColors.current.icon

    /** Tint of the icons of actions. */
    val action: Int
        get() = o.ThemeColors.current.accent

    /** Tint of an icon of sensors when one reports a low value (its battery). */
    fun lowValue(): Int = o.ThemeColors.current.error

    /** Tint of an icon of sensors when one does not track data. */
    fun notTracking(): Int = o.ThemeColors.current.warning

    /** Tint of an icon of sensors when all track data. */
    fun tracking(): Int = o.ThemeColors.current.success
}

/** Sizes of icons. */
object IconSizes {
    fun standard(): IconSize = IconSize.BASIC
}

/** Prices of the store. */
object PriceFormatter {
    /** [amount] of LoCoins, as "12 LC" or "12 LoCoins". */
    fun format(amount: Float, showName: Boolean, shortCurrency: Boolean): String {
        val value = amount.toInt()
        return if (showName && !shortCurrency) "$value LoCoins" else "$value LC"
    }
}

/** Loads pictures from web addresses into image views. */
class IconImageLoader private constructor() {

    enum class Fit { FIT_INSIDE, CENTER_CROP }

    private val handler = Handler(Looper.getMainLooper())

    fun load(url: String, view: ImageView, fit: Fit = Fit.FIT_INSIDE) {
        view.scaleType = if (fit == Fit.FIT_INSIDE) ImageView.ScaleType.FIT_CENTER else ImageView.ScaleType.CENTER_CROP
        Thread {
            val bitmap = try {
                java.net.URL(url).openStream().use { BitmapFactory.decodeStream(it) }
            } catch (e: Exception) {
                Logger4.w("IconImageLoader", "load($url), ${e.message}")
                null
            }
            if (bitmap != null) {
                handler.post { view.setImageBitmap(bitmap) }
            }
        }.start()
    }

    companion object {
        private val instance = IconImageLoader()

        fun getInstance(): IconImageLoader = instance
    }
}

/** Puts the cursor of a text field. */
object EditTextUtils {
    enum class CursorPosition { START_OF_TEXT, END_OF_TEXT }

    fun setCursor(editText: EditText, position: CursorPosition) {
        editText.setSelection(if (position == CursorPosition.END_OF_TEXT) editText.text.length else 0)
    }
}

/** An icon of the app's drawables. */
class IconImage private constructor(private val resId: Int) {

    fun applyTo(view: ImageView) {
        view.setImageResource(resId)
    }

    companion object {
        fun of(resId: Int): IconImage = IconImage(resId)
    }
}

/** Shows a list, or instead of it a state: a progress, an error, an empty result. */
class ContentStateView(root: View, recyclerViewId: Int) {

    private val list: View = root.findViewById(recyclerViewId)
    private val message: TextView = TextView(root.context).apply {
        gravity = Gravity.CENTER
        visibility = View.GONE
        val pad = (16 * resources.displayMetrics.density).toInt()
        setPadding(pad, pad, pad, pad)
    }

    init {
        (list.parent as? ViewGroup)?.addView(message)
    }

    fun showContent() {
        message.visibility = View.GONE
        list.visibility = View.VISIBLE
    }

    fun showEmpty() {
        showMessage(ResourceUtils.getString(R.string.no_data_in_list))
    }

    fun showProgress(text: String, cancelable: Boolean) {
        showMessage(text)
    }

    fun showError(result: ErrorResult) {
        showMessage(result.message)
    }

    fun showState(state: SearchHost.SearchState) {
        showMessage(state.query)
    }

    private fun showMessage(text: CharSequence) {
        message.text = text
        message.visibility = View.VISIBLE
        list.visibility = View.GONE
    }
}

/** A page of the store screen. */
open class StoreFragment : DialogFragment() {

    /** The store screen. */
    fun storeActivity(): StoreActivity = requireActivity() as StoreActivity

    /** Shows the page's content again (the store's items may have changed). */
    open fun refreshContent() {
    }
}

/** A store page that shows itself as a dialog (the search). */
abstract class StoreDialogFragment : StoreFragment(), DialogContent {

    private var shownBefore = false
    private var firstShow = true

    open fun getDialogMode(): o.DialogConfig.Mode = o.DialogConfig.Mode.DIALOG

    abstract fun createDialog(savedInstanceState: Bundle?): Dialog

    abstract fun createContentView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View

    override fun onCreateDialog(savedInstanceState: Bundle?): Dialog = createDialog(savedInstanceState)

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? =
        if (showsDialog) null else createContentView(inflater, container, savedInstanceState)

    override fun onStart() {
        super.onStart()
        firstShow = !shownBefore
        shownBefore = true
        onDialogShown()
    }

    override fun onResume() {
        super.onResume()
        onDialogResume()
    }

    open fun onDialogShown() {}

    open fun onDialogResume() {}

    fun isFirstShow(): Boolean = firstShow

    fun getHostActivity(): StoreActivity = storeActivity()

    fun getThemedContext(): Context = requireContext()

    fun getDialogContext(): Context = requireContext()

    fun getArgs(): Bundle? = arguments

    fun dismissDialog() {
        dismissAllowingStateLoss()
    }

    fun getStoreHost(): StoreHost = getHostActivity().presenter()

    /** The dialog is shown and takes the store's steps. */
    fun initDelegate(): Boolean = isAdded && !isRemoving

    /** A search opened while the dialog is shown goes into it; other content is not taken (null). */
    fun showContent(content: ViewContent): Unit? {
        if (content.type() != ViewContent.Type.SEARCH) {
            return null
        }
        applyQuery(StoreQuery(content.text()))
        return Unit
    }

    fun applyQuery(query: StoreQuery) {
        getStoreHost().getSearchHandler().onQueryChanged(query.getText())
    }

    fun openCategory(category: StoreCategory) {
        getStoreHost().getSearchHandler().openLabel(StoreLabel(category), false)
        dismissDialog()
    }

    fun createLabelItem(label: StoreLabel, selected: Boolean): ListItem =
        ListItem.createSpinnerItem(label.category.ordinal.toLong()).apply {
            setTitle(label.category.title())
            setIcon(R.drawable.ic_store)
            setData(label)
        }

    fun createRegionItem(region: StoreRegion): ListItem =
        ListItem.createSpinnerItem(region.id.hashCode().toLong()).apply {
            setTitle(region.name)
            setData(region)
        }

    fun createStoreItem(item: StoreItem): ListItem =
        ListItem.createSpinnerItem(item.id().hashCode().toLong()).apply {
            setTitle(item.title())
            setSubtitle(item.price())
            setIcon(item.icon())
            setData(item)
        }
}

/** Detail of one item of the store: its title, category, price and description. */
class StoreItemFragment : StoreFragment() {

    private var root: LinearLayout? = null

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View {
        root = LinearLayout(requireContext()).apply {
            orientation = LinearLayout.VERTICAL
            val pad = (16 * resources.displayMetrics.density).toInt()
            setPadding(pad, pad, pad, pad)
        }
        refreshContent()
        return root!!
    }

    /** The item shown. */
    fun item(): StoreItem? =
        storeActivity().presenter().findItem(arguments?.getString("viewId").orEmpty().removePrefix("item:"))

    override fun refreshContent() {
        val root = root ?: return
        root.removeAllViews()
        val item = item()
        if (item == null) {
            root.addView(TextView(root.context).apply { setText(R.string.no_data_in_list) })
            return
        }
        root.addView(ImageView(root.context).apply { setImageResource(item.icon()) })
        root.addView(TextView(root.context).apply {
            id = R.id.text_view_title
            text = item.title()
            textSize = 20f
        })
        root.addView(TextView(root.context).apply { text = item.category().title() })
        root.addView(TextView(root.context).apply {
            id = R.id.text_view_price
            text = item.price()
        })
        root.addView(TextView(root.context).apply {
            id = R.id.text_view_description
            text = item.description()
        })
        // a map item: its area shown on the map preview
        item.area()?.let { area ->
            root.addView(android.widget.Button(root.context).apply {
                id = R.id.button_map_preview
                setText(R.string.map)
                setOnClickListener { o.StoreMapPreviewActivity.start(requireContext(), area) }
            })
        }
    }
}

/** The store account: the user's store profile (LoCoins, items bought, subscriptions). */
class StoreAccount(
    private val title: String,
    private val email: String,
    private val profile: com.dradenia.android.library.store.domain.model.profile.UserProfileStore?
) {
    fun imageUrl(): android.net.Uri? = null
    fun title(): String = title
    fun email(): String = email
    fun profile(): com.dradenia.android.library.store.domain.model.profile.UserProfileStore? = profile
}

/**
 * A section of the store's items shown on a page: its items, the position of the first one shown,
 * and the range of a further page of items to load (null when all are loaded).
 */
class StoreSection(
    val items: List<StoreItem>,
    val startIndex: Int = 0,
    val overlay: Range? = null,
    val recommended: List<StoreItem> = emptyList()
) {
    /** Items from [startIndex], [count] of them. */
    class Range(val startIndex: Int, val count: Int)
}

/** Downloads pictures from web addresses. */
object ImageDownloader {
    /** The picture at [url], null when it can't be read. */
    fun download(url: String?): android.graphics.Bitmap? = try {
        java.net.URL(url).openStream().use { BitmapFactory.decodeStream(it) }
    } catch (e: Exception) {
        Logger4.w("ImageDownloader", "download($url), ${e.message}")
        null
    }
}

/** A store page's list: the cards of its [items] ([CardListAdapter]) between its header and footer views. */
class ContentAdapter<T : StoreItem>(context: Context, items: List<T>, style: CardData.Style) :
    RecyclerView.Adapter<RecyclerView.ViewHolder>() {

    private val cards = CardListAdapter(context, items, style)
    private val headers = ArrayList<View>()
    private val footers = ArrayList<View>()

    init {
        // a card's position counts the headers above it
        cards.onClick = { pos -> cards.open(pos - headers.size) }
    }

    fun addHeader(view: View) {
        headers.add(view)
    }

    fun addFooter(view: View) {
        footers.add(view)
    }

    /** Number of the items (without the header and footer views). */
    fun getDataCount(): Int = cards.itemCount

    override fun getItemCount(): Int = headers.size + cards.itemCount + footers.size

    override fun getItemViewType(position: Int): Int = when {
        position < headers.size -> VIEW_HEADER + position
        position >= headers.size + cards.itemCount -> VIEW_FOOTER + position - headers.size - cards.itemCount
        else -> 0
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): RecyclerView.ViewHolder {
        val view = when {
            viewType >= VIEW_FOOTER -> footers[viewType - VIEW_FOOTER]
            viewType >= VIEW_HEADER -> headers[viewType - VIEW_HEADER]
            else -> return cards.onCreateViewHolder(parent, viewType)
        }
        view.layoutParams = RecyclerView.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT)
        return object : RecyclerView.ViewHolder(view) {}
    }

    override fun onBindViewHolder(holder: RecyclerView.ViewHolder, position: Int) {
        if (holder is CardListAdapter.CardHolder) {
            cards.onBindViewHolder(holder, position - headers.size)
        }
    }

    private companion object {
        const val VIEW_HEADER = 1000
        const val VIEW_FOOTER = 2000
    }
}

/** Looks of the store's cards. */
object CardData {
    enum class Style { LIST, BOX_SMALL, BOX_BIG }
}

/** Cards of the store's items: icon, title and price; a card tapped opens the item's detail. */
class CardListAdapter(
    private val context: Context,
    val items: List<StoreItem>,
    var style: CardData.Style
) : RecyclerView.Adapter<CardListAdapter.CardHolder>() {

    var itemWidth = ViewGroup.LayoutParams.MATCH_PARENT

    /** Tap on the card at a position. */
    var onClick: ((Int) -> Unit)? = null

    class CardHolder(view: View) : RecyclerView.ViewHolder(view)

    override fun getItemCount(): Int = items.size

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): CardHolder {
        val pad = (8 * context.resources.displayMetrics.density).toInt()
        val card = LinearLayout(context).apply {
            orientation = if (style == CardData.Style.LIST) LinearLayout.HORIZONTAL else LinearLayout.VERTICAL
            setPadding(pad, pad, pad, pad)
            layoutParams = RecyclerView.LayoutParams(
                if (style == CardData.Style.LIST) ViewGroup.LayoutParams.MATCH_PARENT else itemWidth,
                ViewGroup.LayoutParams.WRAP_CONTENT)
            addView(ImageView(context).apply { id = R.id.image_view_icon })
            addView(TextView(context).apply { id = R.id.text_view_title })
            addView(TextView(context).apply { id = R.id.text_view_price })
            isClickable = true
        }
        return CardHolder(card)
    }

    override fun onBindViewHolder(holder: CardHolder, position: Int) {
        val item = items[position]
        val view = holder.itemView
        view.findViewById<ImageView>(R.id.image_view_icon).setImageResource(item.icon())
        view.findViewById<TextView>(R.id.text_view_title).text = item.title()
        view.findViewById<TextView>(R.id.text_view_price).text = item.price()
        view.setOnClickListener {
            val pos = holder.bindingAdapterPosition
            if (pos != RecyclerView.NO_POSITION) {
                onClick?.invoke(pos) ?: open(pos)
            }
        }
    }

    /** Opens the detail of the item at [position] on the store screen. */
    fun open(position: Int) {
        (context as? StoreActivity)?.setViewContent(ViewContent.item(items[position]), true)
    }
}

/**
 * A titled list of cards on a store page, laid out as its [request] says. A tapped card is first
 * offered to [onSelected]; when that does not take it, the card's item is opened.
 */
abstract class Holder(private val inflater: LayoutInflater, private val container: ViewGroup?) {

    var request: o.SignalStrengthUpdateRequest? = null
    var data: CardListAdapter? = null
    private var title: String = ""
    private var list: RecyclerView? = null

    fun setTitle(title: String) {
        this.title = title
    }

    /** Whether the tap on [position] is taken here. */
    open fun onSelected(position: Int): Boolean = false

    fun buildView(): View {
        val ctx = inflater.context
        val config = request ?: o.SignalStrengthUpdateRequest("")
        val root = LinearLayout(ctx).apply { orientation = LinearLayout.VERTICAL }
        val pad = (16 * ctx.resources.displayMetrics.density).toInt()
        root.addView(TextView(ctx).apply {
            text = title.ifEmpty { config.title }
            setPadding(pad, pad, pad, 0)
        })
        val adapter = data
        adapter?.style = config.boxSize
        adapter?.itemWidth = config.itemWidth
        adapter?.onClick = { pos -> if (!onSelected(pos)) adapter?.open(pos) }
        list = RecyclerView(ctx).apply {
            id = R.id.recycler_view_items
            layoutManager = config.layoutManager
            this.adapter = adapter
            scrollToPosition(config.index)
        }
        root.addView(list, LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT))
        return root
    }

    fun onDestroy() {
        list?.adapter = null
        list = null
    }
}
