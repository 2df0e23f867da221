package o

import android.app.Activity
import android.content.Context
import android.content.Intent
import android.net.Uri
import android.view.LayoutInflater
import android.view.Menu
import android.view.MenuItem
import android.view.View
import android.view.ViewGroup
import android.widget.Button
import android.widget.LinearLayout
import android.widget.ProgressBar
import android.widget.TextView
import androidx.appcompat.widget.Toolbar
import androidx.core.content.ContextCompat
import androidx.fragment.app.FragmentActivity
import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.ViewModel
import androidx.lifecycle.viewModelScope
import com.dradenia.android.library.store.domain.model.product.ProductDetail
import com.dradenia.android.library.store.domain.model.purchase.PurchasePremiumForLoCoinsParams
import com.dradenia.locus.core.R
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch

/**
 * The purchase screen's view: a toolbar ([content]) over the inflated layout, whose message line
 * and buttons are driven by [script].
 */
class PurchaseScreen private constructor(private val activity: FragmentActivity, layoutRes: Int) {

    private val root = LinearLayout(activity).apply { orientation = LinearLayout.VERTICAL }
    private val toolbar = Toolbar(activity)
    private val body: View = LayoutInflater.from(activity).inflate(layoutRes, root, false)
    private val buttons = LinearLayout(activity)
    init {
        root.addView(toolbar, LinearLayout.LayoutParams(-1, -2))
        root.addView(body, LinearLayout.LayoutParams(-1, 0, 1f))
        root.addView(buttons, LinearLayout.LayoutParams(-1, -2))
    }

    private val content = Content()
    private val script = Script()

    fun rootView(): View = root
    fun content(): Content? = content
    fun script(): Script? = script
    fun <T : View> findViewById(id: Int): T = root.findViewById(id)

    /** The toolbar part. */
    inner class Content {
        fun prepare() {
            toolbar.setNavigationIcon(androidx.appcompat.R.drawable.abc_ic_ab_back_material)
            toolbar.setNavigationOnClickListener { activity.finish() }
        }
        fun show() {
            toolbar.visibility = View.VISIBLE
        }
        fun setTitle(title: CharSequence) {
            toolbar.title = title
        }
    }

    /** The state part: a message line over the list and buttons under it. */
    inner class Script {
        private val message: TextView = root.findViewById(R.id.text_view_purchase_message)
        private val dialog = Buttons()

        fun dialog(): Buttons = dialog

        /** Shows [text]; [done] false: work still runs. */
        fun setMessage(text: String, done: Boolean) {
            message.text = text
            message.visibility = View.VISIBLE
            setProgress(!done)
        }
        fun setTitle(text: UiText) = setMessage(text.get(activity), true)
        fun setErrorMessage(text: UiText) = setMessage(text.get(activity), true)
        fun showError(err: ErrorResult) {
            setMessage(err.message.toString().ifBlank { "${activity.getString(R.string.problem_whoops)} (${err.code})" }, true)
        }
        fun showResult(imgResId: Int, title: UiText, message: UiText, positive: Boolean) {
            showEmpty(imgResId, title, message)
        }
        fun showEmpty(imgResId: Int, title: UiText, message: UiText) {
            setMessage(title.get(activity) + "\n" + message.get(activity), true)
            this.message.setCompoundDrawablesWithIntrinsicBounds(0, imgResId, 0, 0)
        }
        /** Loaded: the list is shown without the message. */
        fun setLoaded(loaded: Boolean) {
            message.visibility = if (loaded) View.GONE else View.VISIBLE
            setProgress(!loaded)
        }
        private fun setProgress(running: Boolean) {
            ListLoader.setRefreshing(root.findViewById(R.id.linear_layout_items), running)
        }
    }

    /** Buttons under the screen. */
    inner class Buttons {
        fun setButton(which: Int, textRes: Int, action: () -> Boolean) {
            buttons.findViewWithTag<View>(which)?.also { buttons.removeView(it) }
            buttons.addView(Button(activity).apply {
                tag = which
                setText(textRes)
                setOnClickListener { action() }
            })
        }
    }

    /** Builder of a [PurchaseScreen]. */
    class Builder(private val activity: FragmentActivity, setup: Builder.() -> Unit = {}) {
        enum class Size { SCREEN_NORMAL }
        enum class Style { BASE }

        private var cancelable = true

        init {
            setup()
        }

        fun setSize(size: Size) {}
        fun setStyle(style: Style) {}
        fun setCancelable(cancelable: Boolean) {
            this.cancelable = cancelable
        }

        fun build(layoutRes: Int): PurchaseScreen = PurchaseScreen(activity, layoutRes)
    }
}

/** Progress of a list being loaded: its progress bar shown or hidden. */
object ListLoader {
    fun setRefreshing(list: ViewGroup, refreshing: Boolean) {
        for (i in 0 until list.childCount) {
            val child = list.getChildAt(i)
            if (child is ProgressBar) child.visibility = if (refreshing) View.VISIBLE else View.GONE
        }
    }
}

/** Rows of the purchase screen's products and the store's subscription management. */
object ProductRowFactory {

    /** [item] when it is the subscription [activeId]. */
    fun matches(item: ProductDetail, activeId: String?): ProductDetail? =
        if (activeId != null && item.product.productId == activeId) item else null

    /** Intent of the Play store's subscription management, for [productId] if given. */
    fun launchIntent(productId: String?): Intent {
        val base = "https://play.google.com/store/account/subscriptions"
        val uri = if (productId.isNullOrEmpty()) base
            else "$base?sku=${Uri.encode(productId)}&package=${ContextHolder.context.packageName}"
        return Intent(Intent.ACTION_VIEW, Uri.parse(uri))
    }

    /** Row of a product with its [icon], texts and a buy button that runs [onPurchase]. */
    fun createProduct(container: ViewGroup, icon: Int, title: String, description: String,
                      price: String, onPurchase: () -> Unit): View {
        val v = LayoutInflater.from(container.context).inflate(R.layout.layout_purchase_product_row, container, false)
        v.findViewById<TextView>(R.id.text_view_title).apply {
            text = title
            setCompoundDrawablesWithIntrinsicBounds(icon, 0, 0, 0)
        }
        v.findViewById<TextView>(R.id.text_view_description).text = description
        v.findViewById<Button>(R.id.button_purchase).apply {
            text = price.ifBlank { context.getString(R.string.buy) }
            setOnClickListener { onPurchase() }
        }
        return v
    }

    /** Row of a subscription [item] (with its [alternative] period); the active one manages. */
    fun createRow(container: ViewGroup, item: ProductDetail, alternative: ProductDetail?,
                  activeId: String?, onSelect: (String?) -> Unit, onPurchase: (ProductDetail) -> Unit): View {
        val desc = item.description + (alternative?.let { "\n${it.title}: ${it.price}" } ?: "")
        return createProduct(container, item.product.getIcon(), item.title, desc, item.price) {
            if (matches(item, activeId) != null) onSelect(item.product.productId) else onPurchase(item)
        }
    }
}

/** A step of a [Group]: [process] runs, then [onFinished]. */
abstract class ElementBuilder {
    abstract fun process(scribe: ElementScribe)
    open fun onFinished() {}
}

/** What a step of a [Group] works for: the context the group is attached to. */
class ElementScribe(val context: Context)

/** Steps run in order once the group is attached to a context. */
class Group {
    private val steps = ArrayList<ElementBuilder>()
    fun add(step: ElementBuilder) {
        steps.add(step)
    }
    fun attach(owner: Context) {
        val scribe = ElementScribe(owner)
        steps.forEach {
            it.process(scribe)
            it.onFinished()
        }
    }
}

/** Permission given to an action of the app (its [actionId]). */
class PermissionResult(val actionId: Int)

/** Answer to a permission check. */
interface PermissionCallback<T> {
    fun onGranted(permission: T)
    fun onError(result: ErrorResult)
}

/** Reports an error to the user (a toast of its message) and the log. */
object ErrorContact {
    fun report(result: ErrorResult) {
        ErrorReporter.report(result.code, result.message.toString())
        ContextHolder.instance()?.also {
            android.widget.Toast.makeText(it, result.message.ifBlank { it.getString(R.string.problem_whoops) },
                android.widget.Toast.LENGTH_SHORT).show()
        }
    }
}

fun Context.loadString(resId: Int): String = getString(resId)

fun Context.loadDimen(resId: Int): Int = resources.getDimensionPixelSize(resId)

/** Adds the item [id] titled [titleRes] (with [iconRes], 0: none) to the menu. */
fun Menu.add(context: Context, id: Int, titleRes: Int, iconRes: Int = 0): MenuItem =
    add(Menu.NONE, id, Menu.NONE, titleRes).also {
        if (iconRes != 0) it.icon = ContextCompat.getDrawable(context, iconRes)
    }

/** The signed-in store user's premium subscriptions, null when there are none. */
val AppSettings.premiumSubscriptions: Array<com.dradenia.android.library.store.domain.model.purchase.ActiveSubscriptionParams>?
    get() = userProfile?.premiumSubscriptions?.takeIf { it.isNotEmpty() }

/**
 * Checks the action [actionId] against the store account: granted once the store user's profile
 * is read ([AppSettings.LoadMode.FRESH]: from the store now; CACHED: as last read), else the
 * store's error.
 */
fun AppSettings.observe(
    actionId: Int,
    callback: PermissionCallback<PermissionResult>,
    loadMode: AppSettings.LoadMode = AppSettings.LoadMode.CACHED
) {
    if (loadMode == AppSettings.LoadMode.CACHED && userProfile != null) {
        callback.onGranted(PermissionResult(actionId))
        return
    }
    val result = try {
        kotlinx.coroutines.runBlocking(Dispatchers.IO) { DefaultStoreRepository().getUserProfile() }
    } catch (e: Exception) {
        StoreResult.Error(-1, e.message ?: e.toString())
    }
    when (result) {
        is StoreResult.Success -> callback.onGranted(PermissionResult(actionId))
        is StoreResult.Error -> callback.onError(result.error)
    }
}

/** Items of the list the app's context shows now (the purchase screen's products). */
@Volatile
private var heldItems: List<DragButtonPanel.DragItem> = emptyList()

fun AppContext.setItems(items: List<DragButtonPanel.DragItem>) {
    heldItems = items
}

/**
 * A view of its own for the held item [model]; the build has no item view factory, so none:
 * the caller makes its row.
 */
@Suppress("UNUSED_PARAMETER")
fun AppContext.createView(context: Context, root: ViewGroup, model: DragButtonPanel.DragItem): View? = null
