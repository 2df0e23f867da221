/*
 * Shows a purchase screen for either in-app products or subscriptions and turns the store view
 * model's states into updates of a dialog-style screen. The companion's LaunchBlock registers
 * callbacks that store a permission or an error result; its onFinished then opens the activity
 * with mode, title and extra text as intent extras, or reports the stored error. onCreate reads
 * those extras back, picks the layout and title, and observes the view model. Each Success without
 * an error rebuilds the product rows, filtered by the product type of the current mode. Rows
 * either buy through the view model or hand off to another screen through launchPurchase, which
 * finishes this activity.
 */
package o

import android.content.DialogInterface
import android.content.Intent
import android.os.Bundle
import android.view.LayoutInflater
import android.view.Menu
import android.view.MenuItem
import android.view.View
import android.view.ViewGroup
import android.widget.LinearLayout
import android.widget.TextView
import com.dradenia.android.library.store.domain.model.product.ProductDetail
import com.dradenia.android.library.store.domain.model.product.ProductType
import com.dradenia.locus.core.R
import app.Logger4
import app.hasText
import androidx.core.content.ContextCompat
import common.TextFormatter
import lib.ModelProvider
import o.AppLauncher.Navigator
import o.PurchaseScreen.Builder as ScreenBuilder
import app.StoreViewModel
import app.UiState

/**
 * Activity for purchasing in-app products and subscriptions.
 */
class PurchaseActivity : BaseActivity() {

    companion object {

        /**
         * Keeps the launch arguments until onFinished. The two nullable fields are filled only by
         * the callbacks registered in process, and whichever is set decides between opening the
         * screen and reporting an error. If both stay null, onFinished does nothing.
         */
        private class LaunchBlock(
            private val mode: Mode,
            private val title: String,
            private val textExtra: String
        ) : ElementBuilder() {

            private var result: ErrorResult? = null
            private var permission: PermissionResult? = null

            /**
             * No navigation happens here. The callbacks only record their result, and acting on it
             * is left to onFinished.
             */
            override fun process(scribe: ElementScribe) {
                AppSettings.observe(
                    20296,
                    callback = object : PermissionCallback<PermissionResult> {
                        override fun onGranted(permission: PermissionResult) {
                            this@LaunchBlock.permission = permission
                        }

                        override fun onError(result: ErrorResult) {
                            this@LaunchBlock.result = result
                        }
                    },
                    loadMode = AppSettings.LoadMode.FRESH
                )
            }

            override fun onFinished() {
                // A stored permission wins even if an error was also stored. The activity opens
                // only when ContextHolder returns a context; if it returns null, nothing opens and
                // nothing is reported.
                permission?.also {
                    ContextHolder.instance()?.also { ctx ->
                        val intent = Intent(ctx, PurchaseActivity::class.java)
                        // These keys must match the ones read in onCreate and showInApp. The mode
                        // is stored as the enum name so NumberParser.parseEnum can turn it back
                        // into a Mode.
                        intent.putExtra("mode", mode.name)
                        intent.putExtra("title", title)
                        intent.putExtra("text_extra", textExtra)
                        Navigator.open(ctx, intent, null)
                    }
                } ?: run {
                    result?.also {
                        ErrorContact.report(it)
                    }
                }
            }
        }

        /**
         * Launch purchase activity.
         */
        fun launch(
            mode: Mode,
            title: String = "",
            textExtra: String = ""
        ) {
            // The block runs only after the group is attached to the current context holder. The
            // !! makes launch throw a NullPointerException when ContextHolder has no instance.
            val group = Group()
            group.add(LaunchBlock(mode, title, textExtra))
            ContextHolder.instance()!!.also { owner ->
                group.attach(owner)
            }
        }

        /**
         * Launch purchase activity in given mode.
         */
        fun open(mode: Mode) {
            // Uses empty title and extra text. onCreate then falls back to the mode's default
            // title, and showInApp hides the top text and its subheader.
            launch(mode)
        }
    }

    /**
     * Indicator of purchase mode.
     */
    enum class Mode {
        IN_APP,
        SUBS
    }

    private lateinit var viewModel: StoreViewModel
    private lateinit var mode: Mode
    private lateinit var screen: PurchaseScreen

    //****************************************
    // SYSTEM METHODS
    //****************************************

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        // A missing extra is passed as an empty string, with IN_APP given as the default. The mode
        // must be set before the layout, the title and the options menu are chosen, because all
        // three branch on it.
        mode = NumberParser.parseEnum(
            clazz = Mode::class.java,
            value = intent.getStringExtra("mode") ?: "",
            default = Mode.IN_APP)
        viewModel = ModelProvider(this).get(StoreViewModel::class.java)

        // link data
        viewModel.getState().observe(this) {
            // showState dereferences the lateinit screen, so no state may be handled before screen
            // is assigned further down in onCreate.
            showState(it)
        }

        // inflate UI
        screen = ScreenBuilder(this) {
            setSize(ScreenBuilder.Size.SCREEN_NORMAL)
            setStyle(ScreenBuilder.Style.BASE)
            setCancelable(true)
        }.build(
            when(mode) {
                Mode.IN_APP -> R.layout.layout_purchase_inapp_screen
                Mode.SUBS -> R.layout.layout_purchase_subs_screen
            })
        setContentView(screen.rootView())

        // set title
        var title = (intent.getStringExtra("title") ?: "").run {
            // A blank title counts as missing. For example, " " becomes null, and the mode's
            // default string is used instead.
            if (isBlank()) null else this
        } ?: when(mode) {
            Mode.IN_APP -> loadString(R.string.purchase_locoins)
            Mode.SUBS -> loadString(R.string.my_subscription)
        }
        // If content() returns null, the screen is neither prepared nor shown, and no title is
        // set.
        screen.content()?.also {
            it.prepare()
            it.show()
            it.setTitle(TextFormatter.format(title))
        }
    }

    //****************************************
    // INNER METHODS
    //****************************************

    /**
     * Update content state.
     *
     * @param state state to apply
     */
    private fun showState(state: UiState<String>) {

        // log event
        val logger = LogCategory.default
        // The log message is built only when the default category lets DEBUG messages through.
        if (logger.minPriority.priority <= LogLevel.DEBUG.priority) {
            Logger4.d(null, LogFormatter.format(logger, null), "onTaskChanged($state)")
        }

        // link with dialog
        val dialog = screen.script()!!

        // check data
        when(state) {

            // message change
            is UiState.Loading -> {
                // A Loading state without text shows the generic initializing message.
                dialog.setMessage(state.text ?: loadString(R.string.initializing), false)
            }

            // progress change
            is UiState.Success<*> -> {
                // A Success that carries an error goes to the success branches below only when the
                // error code is 11350. Any other code is shown as an error and ends handling, so
                // the product list is not rebuilt.
                state.error?.also { err ->

                    // other errors are displayed directly
                    if (err.code != 11350) {
                        dialog.showError(err)
                        return
                    }

                    // display success purchase message
                    when (mode) {

                        Mode.IN_APP -> {

                            // inform about a successful purchase
                            dialog.setTitle(UiText.Resource(R.string.purchase_locoins_successful))

                            // close screen after a while
                            Delayer.after(2000L) {
                                finish()
                            }
                        }

                        Mode.SUBS -> {

                            // update UI with success
                            dialog.showResult(
                                imgResId = R.drawable.ill_success,
                                title = UiText.Resource(R.string.congrats),
                                message = UiText.Resource(R.string.purchase_subs_successful),
                                positive = true)
                            // Continue finishes the screen. Manage subscriptions starts the intent
                            // built from an empty product id but keeps this screen open. Both
                            // handlers return true.
                            dialog.dialog().setButton(
                                DialogInterface.BUTTON_POSITIVE,
                                R.string.continu)
                            { finish(); true }
                            dialog.dialog().setButton(
                                DialogInterface.BUTTON_NEUTRAL,
                                R.string.manage_subscriptions)
                            { Navigator.start(this@PurchaseActivity, ProductRowFactory.launchIntent("")); true }
                        }
                    }
                } ?: run {
                    when (mode) {
                        // The product list is read from the view model at this moment, not from
                        // the state. Filtering by type keeps subscriptions off the in-app screen
                        // and in-app products off the subscription screen.
                        Mode.IN_APP -> showInApp(viewModel.getProducts().value.filter {
                            it.product.type == ProductType.IN_APP
                        })
                        Mode.SUBS -> showSubs(viewModel.getProducts().value.filter {
                            it.product.type == ProductType.SUBSCRIPTION
                        })
                    }
                }
            }

            // error change
            is UiState.Error -> {
                // Errors delivered as their own state are shown the same way as non-success errors
                // inside Success.
                dialog.showError(state.result)
            }
        }
    }

    /**
     * Display body with all supported IN-APP products.
     *
     * @param items items to display
     */
    private fun showInApp(items: List<ProductDetail>) {

        // empty items
        if (items.isEmpty()) {
            // Returning here skips setLoaded(true), so the screen stays in its empty presentation
            // and is not marked loaded.
            screen.script()?.also {
                it.showEmpty(
                    imgResId = R.drawable.ill_empty,
                    title = UiText.Resource(R.string.problem_whoops),
                    message = UiText.Resource(R.string.store_in_app_billing_not_supported))
            }
            return
        }

        // get required views
        val text = intent.getStringExtra("text_extra") ?: ""
        // The top text and its subheader are shown together only when text_extra has text.
        // Otherwise both are hidden, and the list's top padding becomes component_padding so the
        // first row does not touch the header.
        val root = screen.findViewById<LinearLayout>(R.id.linear_layout_items)
        val textView = screen.findViewById<TextView>(R.id.text_view_top).also {
            it.setCompoundDrawablesWithIntrinsicBounds(ContextCompat.getDrawable(this, R.drawable.ic_warning), null, null, null)
        }
        screen.findViewById<SubheaderView>(R.id.subheader_purchase_options).also {
            if (hasText(text)) {
                textView.showView()
                it.showView()
                textView.text = TextFormatter.format(text)
            } else {
                textView.hideView()
                it.hideView()
                root.setPadding(root.paddingLeft,
                        loadDimen(R.dimen.component_padding),
                        root.paddingRight, root.paddingBottom)
            }
        }

        // inflate all items
        items.indices.map {
            // The item index is the position in items, and the fallback below reads
            // items[model.id.toInt()], so items must keep the same order between building and
            // inflating.
            DragButtonPanel.DragItem(it.toLong(), items[it].title)
        }.also {

            // attach list to holder
            AppContext.instance().setItems(it)

            // hide progress
            ListLoader.setRefreshing(root, false)

            // inflate all items
            it.forEach { model ->
                AppContext.instance().createView(this, root, model)?.also {
                    // Each model adds exactly one view, placed after any views already in root.
                    // AppContext's custom view is used when it returns one; otherwise a standard
                    // product row is built.
                    root.addView(it)
                } ?: root.addView(productView(root, items[model.id.toInt()]))
            }
        }

        // all is done, switch to loaded state
        screen.script()?.setLoaded(true)
    }

    /**
     * Display content with all possible [ProductType.SUBSCRIPTION].
     *
     * @param items items to display
     */
    private fun showSubs(items: List<ProductDetail>) {

        // empty items
        if (items.isEmpty()) {
            // An empty subscription list shows a message and a Close button that finishes the
            // activity. Returning here skips setLoaded(true).
            screen.script()?.also {
                it.setErrorMessage(UiText.Plain("T: Subs items are empty. Reason??"))
                it.dialog().setButton(
                    DialogInterface.BUTTON_NEGATIVE,
                    R.string.close) { finish(); true }
            }
            return
        }

        // all is done, hide progress
        (screen.findViewById<LinearLayout>(R.id.linear_layout_items).also {
            ListLoader.setRefreshing(it, false)
        }).also { root ->

            // find possible active subscription
            val activePack = items.firstOrNull {
                // activePack is the first product that ProductRowFactory.matches pairs with the
                // active purchase's product id. When there is no active purchase, a null id is
                // passed.
                ProductRowFactory.matches(it, viewModel.getActivePurchase()?.product?.productId) != null
            }

            // get user subscription
            val activeUser = AppSettings.store()?.premiumSubscriptions?.first()

            // debug notification about active subs
            val logger = LogCategory.default
            if (logger.minPriority.priority <= LogLevel.DEBUG.priority) {
                Logger4.d(null, LogFormatter.format(logger, null), "displaySubsContent(), active: $activePack, " +
                        "user: ${activeUser?.productId}, ${activeUser?.subscriptionState}, " +
                        "${activeUser?.autoRenewing}")
            }

            // check settings for active subscription
            if (activePack != null) {
                // With an active plan, the list opens with an active-plan subheader, that plan's
                // row, and an alternative-plan subheader. Without one, only half padding is added
                // on top.
                LayoutInflater.from(this).also { inflater ->
                    root.addView(inflater.inflate(R.layout.styled_subheader_primary, root, false)
                            .also {
                                (it as SubheaderView).text = loadString(R.string.subs_active_plan)
                            })
                    root.addView(productRow(root, activePack, null))
                    root.addView(inflater.inflate(R.layout.styled_subheader_primary, root, false)
                            .also {
                                (it as SubheaderView).text = loadString(R.string.subs_alternative_plan)
                            })
                }
            } else {

                // no active pack, just margin
                root.setPaddingTop(loadDimen(R.dimen.component_padding_half))
            }

            // iterate over all items
            items.forEach {

                // check whether is not active item
                if (it == activePack) {
                    // The active plan already has its row above, so it is skipped here to avoid
                    // showing it twice.
                    return@forEach
                }

                // attempt to find monthly version of this yearly subscription
                val subs = if (it.product.productId.contains(".yearly.")) {
                    // For example, an id containing ".yearly." is paired with the same id
                    // containing ".monthly.", if such an item exists. That monthly item still gets
                    // its own row, because only yearly ids look for a partner.
                    val parallelYM = it.product.productId.replace(".yearly.", ".monthly.")
                    items.firstOrNull { pack -> pack.product.productId == parallelYM }
                } else null

                // alternative is null for every non-yearly product, and for yearly products
                // without a monthly partner.
                root.addView(productRow(root, it, subs))
            }
        }

        // all is done, switch to loaded state
        screen.script()?.setLoaded(true)
    }

    //****************************************
    // MENU CALLBACKS
    //****************************************

    override fun onCreateOptionsMenu(menu: Menu): Boolean {

        // different menu according type
        when (mode) {
            Mode.SUBS -> {
                // Only subscription mode gets this item. Its id Menu.FIRST + 1 must match the case
                // handled in onOptionsItemSelected.
                menu.add(this, Menu.FIRST + 1, R.string.manage_subscriptions,
                    iconRes = 0)
            }
            else -> {}
        }

        // hand over to super
        return super.onCreateOptionsMenu(menu)
    }

    override fun onOptionsItemSelected(item: MenuItem): Boolean {
        when (item.itemId) {

            // Passes no product id, so launchPurchase builds the intent from null and closes this
            // screen.
            Menu.FIRST + 1 -> launchPurchase()

            else -> return super.onOptionsItemSelected(item)
        }

        // all is done
        return true
    }

    //****************************************
    // HELP METHODS
    //****************************************

    /**
     * Launch intent for given product and close this screen.
     */
    private fun launchPurchase(productId: String? = null) {

        // log event
        val logger = LogCategory.default
        // The log is written only at DEBUG level or lower. It includes the active purchase for the
        // requested product id.
        if (logger.minPriority.priority <= LogLevel.DEBUG.priority) {
            Logger4.d(null, LogFormatter.format(logger, null),
                "displaySubsContent($productId), activeSub: ${viewModel.getActivePurchase()}")
        }

        // get intent
        val i = ProductRowFactory.launchIntent(productId)

        // launch
        Navigator.start(this, i)
        // This activity is finished right after the next screen is started.
        finish()
    }

    //****************************************
    // ROW METHODS
    //****************************************

    /**
     * Create single row with given [ProductDetail] object.
     *
     * @param item detail of product
     * @return constructed view
     */
    private fun productView(container: ViewGroup, item: ProductDetail): View {
        // The row's action passes this product's id to viewModel.purchaseSubscription, whatever
        // the product's type. The result then comes back through the observed state.
        return ProductRowFactory.createProduct(container, item.product.getIcon(),
                item.title, item.description, item.price,
                { viewModel.purchaseSubscription(item.product.productId) })
    }

    /**
     * Create row with given [ProductDetail] object possibly accompanied by alternative.
     *
     * @param item detail of product
     * @param alternative alternative product to [item] if exists
     * @return constructed view
     */
    private fun productRow(
        container: ViewGroup,
        item: ProductDetail,
        alternative: ProductDetail?
    ): View {
        // The active purchase's id lets the factory mark the current plan. onSelect goes through
        // launchPurchase, which also finishes this screen, while onPurchase buys the chosen
        // product in place.
        return ProductRowFactory.createRow(container, item, alternative,
            viewModel.getActivePurchase()?.product?.productId,
            onSelect = { launchPurchase(it) },
            onPurchase = { viewModel.purchaseSubscription(it.product.productId) })
    }
}
