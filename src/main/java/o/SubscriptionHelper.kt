package o

import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.Button
import android.widget.ImageView
import android.widget.TextView
import androidx.annotation.ColorInt
import androidx.annotation.DrawableRes
import androidx.annotation.StringRes
import com.dradenia.android.library.store.domain.model.product.ProductDetail
import com.dradenia.android.library.store.domain.model.product.ProductType
import com.dradenia.android.library.store.domain.model.product.TimePeriod
import com.dradenia.android.library.store.domain.model.profile.UserProfileStore
import com.dradenia.android.library.store.domain.model.purchase.ActiveSubscriptionParams
import com.dradenia.android.library.store.domain.model.purchase.ProductPurchaseInfo
import com.dradenia.android.library.store.domain.model.purchase.SubscriptionState
import com.dradenia.locus.core.R
import java.util.regex.Pattern
import app.Logger4

/**
 * Instance of helper object to cover some subscription related support.
 */
object SubscriptionHelper {

    /**
     * Array with list of subs items for further usage.
     */
    private var subsItems: List<ProductDetail>? = null

    /**
     * Inflate simple small list item row given by provided parameters.
     * @param root parent root view, needed for correct view inflation
     * and only via it we will handle correct click.
     * @param iconRes icon resource.
     * @param title title text.
     * @param value value text.
     * @param description additional text of the row.
     * @param onClickListener [View.OnClickListener] what will be called on Android view
     * click.
     */
    @Suppress("SameParameterValue")
    fun createListItem(
            root: ViewGroup,
            @DrawableRes iconRes: Int,
            title: CharSequence,
            value: CharSequence,
            description: String,
            onClickListener: View.OnClickListener
    ): View {
        // inflate view
        val li = LayoutInflater.from(root.context)
        val itemRow = li.inflate(
                R.layout.store_screen_item_list_small, root, false)
        val sli = SmallListItem(itemRow)
        sli.reset()

        // set data to layout
        sli.setTitle(title)
        sli.setValue(value)
        sli.setIcon(iconRes)
        sli.setDescription(description)
        sli.setOnClickListener(onClickListener)

        // return sub view
        return itemRow
    }

    /**
     * Prepare custom layout for item with available subscription. There are many possible states
     * of subscription.
     * @param root parent root view, needed for correct view inflation.
     * @param productDetail product details for subscription as represented in UI.
     * @param upgradeProductDetail reference product detail used to compute yearly savings, optional
     * @param productPurchaseInfo product purchase info as received from IAB store.
     * @param showDescription if description should be filled.
     * @param onCancelSubscription if cancel subscription button is pressed
     * @param onActivateSubscription if update subscription button is pressed, or user has
     * no subscriptions active.
     */
    fun createSubsItem(
            root: ViewGroup,
            productDetail: ProductDetail,
            upgradeProductDetail: ProductDetail?,
            productPurchaseInfo: ProductPurchaseInfo?,
            showDescription: Boolean = true,
            onCancelSubscription: ((productId: String) -> Unit),
            onActivateSubscription: ((productDetail: ProductDetail) -> Unit)
    ): View {
        // inflate view
        val li = LayoutInflater.from(root.context)
        val cardView = li.inflate(R.layout.layout_purchase_subs_item, root, false)
        val cw = cardView as StrokeCardView

        @StringRes var buttonTextId: Int
        @ColorInt var activeColor: Int
        @DrawableRes var extraSymbolId = 0

        // initial state
        val activeSubscription = findActiveSubscription(productDetail, productPurchaseInfo)
        // This is the default label. Paused, on-hold and grace-period states override it below,
        // while ACTIVE keeps it.
        buttonTextId = if (activeSubscription?.autoRenewing == true) {
            R.string.cancel_subscription
        } else {
            R.string.manage_subscriptions
        }

        // apply specific state
        when (activeSubscription?.subscriptionState) {
            SubscriptionState.PAUSED -> {
                activeColor = AppColors.instance.warningColor()
                extraSymbolId = R.drawable.ic_pause
                buttonTextId = R.string.manage_subscriptions
            }
            SubscriptionState.PAUSE_SCHEDULE_CHANGED -> {
                activeColor = AppColors.instance.warningColor()
                extraSymbolId = R.drawable.ic_ok
                buttonTextId = R.string.manage_subscriptions
            }
            SubscriptionState.IN_GRACE_PERIOD -> {
                activeColor = AppColors.instance.warningColor()
                extraSymbolId = R.drawable.ic_warning
                buttonTextId = R.string.subs_fix_payment_problem
            }
            SubscriptionState.ON_HOLD -> {
                activeColor = AppColors.instance.negativeColor()
                extraSymbolId = R.drawable.ic_pause
                buttonTextId = R.string.subs_fix_payment_problem
            }
            SubscriptionState.ACTIVE -> {
                activeColor = AppColors.instance.positiveColor()
                extraSymbolId = R.drawable.ic_ok
            }
            else -> {
                // This branch also runs when there is no active subscription. activeColor then
                // stays 0 and extraSymbolId stays 0, so no stroke or symbol is shown.
                val logger = LogCategory.default
                if (logger.minPriority.priority <= LogLevel.WARN.priority) {
                    Logger4.w(null, LogFormatter.format(logger, null), "createButtonSubs(), " +
                            "unhandled subs state: ${activeSubscription?.subscriptionState}")
                }

                // no stroke color
                activeColor = 0
            }
        }
        // 0 is the "no color" marker, so a fully transparent stroke color cannot be applied.
        @Suppress("DEPRECATION")
        if (activeColor != 0) {
                cw.setStrokeColor(activeColor)
            // stroke width resolved through reflective call
            val strokeWidth = try {
                Class.forName("o.access\$300")
                        .getMethod("read", Float::class.javaPrimitiveType)
                        .invoke(null, 2.0f) as Float
            } catch (e: Throwable) {
                // Reflection wraps the thrown exception, so its cause is rethrown when present and
                // callers see the real exception type.
                throw e.cause ?: e
            }
            // The width is truncated, not rounded, so for example 2.6 becomes 2.
            cw.setStrokeWidth(strokeWidth.toInt())
        }
        // fill title
        cw.findViewById<TextView>(R.id.text_view_title).text = productDetail.title

        // fill description
        cw.findViewById<TextView>(R.id.text_view_description).let { ui ->
            if (showDescription &&
                    !StringUtils.isBlank(productDetail.description)) {
                ui.text = productDetail.description
            } else {
                FabHelper.hide(ui)
            }
        }

        // An intro price counts only when it is not blank and the product has a trial.
        val isIntro = !StringUtils.isBlank(productDetail.introductoryPrice) &&
                productDetail.product.hasTrial
        // fill price value and period
        cw.findViewById<TextView>(R.id.text_view_value_01).let { ui ->
            ui.text = when {
                // A 12-month free trial takes precedence over an intro price.
                productDetail.freeTrialPeriod == TimePeriod.MONTH_12 -> {
                    ResourceHelper.getString(R.string.subs_info_price_free_first_year)
                }
                isIntro -> {
                    String.format("%s / %s",
                            productDetail.introductoryPrice,
                            periodName(productDetail.introductoryPricePeriod))
                }
                else -> {
                    String.format("%s / %s",
                            productDetail.price,
                            periodName(productDetail.product.timePeriod))
                }
            }
        }

        // if has intro price, display real state
        cw.findViewById<TextView>(R.id.text_view_value_02).let { ui ->
            if (isIntro) {
                // A 12-month intro period shows the full price after a year. Other periods show
                // the number of intro cycles before the full price.
                ui.text = when (productDetail.introductoryPricePeriod) {
                    TimePeriod.MONTH_12 -> {
                        ResourceHelper.getFormattedString(R.string.subs_info_price_year_after, productDetail.price)
                    }
                    else -> {
                        ResourceHelper.getFormattedString(R.string.subs_info_price_month_after,
                                productDetail.introductoryPriceCycles.toString(),
                                productDetail.price)
                    }
                }
            } else if (productDetail.freeTrialPeriod == TimePeriod.MONTH_12) {
                // first year trial
                ui.text = ResourceHelper.getFormattedString(R.string.subs_info_price_year_after, productDetail.price)
            } else {
                // else normal case
                when (productDetail.product.timePeriod) {
                    // Monthly plans hide the per-month line, as it would repeat the main price.
                    TimePeriod.MONTH_1 -> {
                        FabHelper.hide(ui)
                    }
                    else -> {
                        ui.text = String.format("(%s / %s)", productDetail.pricePerMonth,
                                ResourceHelper.getString(R.string.month_1))
                    }
                }
            }
        }

        // fill expire label, or save percentages
        val labelExpire = cw.findViewById<TextView>(R.id.text_view_label_11)
        val valueExpire = cw.findViewById<TextView>(R.id.text_view_value_11)
        when {
            // Grace-period and pause-schedule-changed subscriptions fall through to "valid till",
            // even when auto-renewing.
            activeSubscription != null && activeSubscription.autoRenewing &&
                    activeSubscription.subscriptionState != SubscriptionState.IN_GRACE_PERIOD && activeSubscription.subscriptionState != SubscriptionState.PAUSE_SCHEDULE_CHANGED -> {
                // expiration date label
                labelExpire.setText(R.string.next_payment)
                valueExpire.text = DisplayFormatter.formatDate(
                        activeSubscription.expiryTimeMillis)
            }
            // The label and value stay visible in all branches except the last one.
            activeSubscription != null -> {
                // we have active subscription, but without next payment
                labelExpire.setText(R.string.valid_till)
                valueExpire.text = DisplayFormatter.formatDate(
                        activeSubscription.expiryTimeMillis)
            }
            upgradeProductDetail != null -> {
                // calculate percentage save for successive period
                val minPrice = upgradeProductDetail.priceAmountMicros * 12.0
                // The reference is a monthly price scaled to a year. Example: 5,000,000 micros a
                // month gives 60,000,000; a product at 48,000,000 gives (60 - 48) / 60 = 0.2,
                // shown as "20%". A dearer product gives a negative value, and a zero reference
                // gives NaN or infinity, since this is Double division.
                val percentage = (minPrice - productDetail.priceAmountMicros) / minPrice
                valueExpire.text = ResourceHelper.getFormattedString(R.string.subs_save_per_year,
                        DisplayFormatter.formatNumber(percentage * 100.0, 0) + "%"
                )
            }
            else -> {
                // nothing else to present
                FabHelper.hide(labelExpire)
                FabHelper.hide(valueExpire)
            }
        }

        // fill button active state
        if (activeSubscription != null) {
            // The cancel button handles every active state, paused and on-hold included, but only
            // its label changes.
            cw.findViewById<Button>(R.id.button_cancel_subs).apply {
                setText(buttonTextId)
                setOnClickListener {
                    onCancelSubscription(activeSubscription.productId)
                }
                FabHelper.setVisible(this)
            }
        } else {
            cw.findViewById<Button>(R.id.button_activate_subs).apply {
                setOnClickListener {
                    onActivateSubscription(productDetail)
                }
                FabHelper.setVisible(this)
            }
        }

        // set extra symbol
        cw.findViewById<ImageView>(R.id.image_view_extra_symbol).let { ui ->
            if (extraSymbolId != 0) {
                // The symbol is tinted with the same color as the card stroke.
                ui.setImageBitmap(
                        IconTinter.applyTint(
                                DrawableIcon.fromResource(extraSymbolId)
                                        .toBitmap(
                                                IconTinter.tintColorFor(
                                                activeColor)),
                                activeColor))
                FabHelper.setVisible(ui)
            }
        }

        // return view
        return cw
    }

    /**
     * Create human readable string from enum value.
     * @param period period data to translate to human readable form.
     */
    private fun periodName(period: TimePeriod?): String {
        // A null period gives an empty name, so the text ends as "price / ".
        return if (period == null) {
            ""
        } else {
            when (period) {
                // Multi-year periods all show the single "year" label.
                TimePeriod.MONTH_12,
                TimePeriod.MONTH_24,
                TimePeriod.MONTH_36,
                TimePeriod.MONTH_60 ->
                    ResourceHelper.getString(R.string.year)
                else ->
                    ResourceHelper.getString(R.string.month_1)
            }
        }
    }

    /**
     * Find if user has active subscription based on received [productDetail].
     * @param productDetail detailed information about product from subscription store.
     * @param productPurchaseInfo purchase info for current [productDetail], could be null,
     * e.g. when used for checking all active subscriptions.
     * @return Returns active subscription if is available for current [productDetail], or null
     * if user has no such subscription.
     */
    fun findActiveSubscription(
        productDetail: ProductDetail,
        productPurchaseInfo: ProductPurchaseInfo?
    ): ActiveSubscriptionParams? {
        // get list of all active subscriptions and find subscription
        val usr = AppSettings.getStoreProfile()
        usr?.premiumSubscriptions?.firstOrNull {
            it.productId == productDetail.product.productId
        }?.let { activeSub ->
            // check if active sub is running or user used different detail for last request
            if (activeSub.subscriptionState != SubscriptionState.PAUSED &&
                    activeSub.subscriptionState != SubscriptionState.ON_HOLD) {
                // A running subscription counts only when productPurchaseInfo names the same
                // product, so a null productPurchaseInfo yields null here. Paused and on-hold
                // subscriptions skip this check and are always returned.
                if (activeSub.productId != productPurchaseInfo?.product?.productId) {
                    return null
                }
            }

            // return active subscription
            return activeSub
        }

        // we did not found any active subscription for input detail
        return null
    }

    /**
     * Instance of price per coin, as loaded from IAB store.
     */
    private var pricePerCoin: Double = 0.0

    /**
     * Format of resulting text.
     */
    private var coinPriceFormat: String = ""

    /**
     * Flag of loading state of price for coins.
     * -1 - not initialized
     * 0 - is loading
     * 1 - load completed
     * 2 - load error
     */
    private var loadState: Int = -1

    /**
     * Flag saying that price per LC is known.
     */
    private val isPriceKnown: Boolean
        get() {
            // 0.0 means unknown. It changes only after a parsed price above zero.
            return pricePerCoin != 0.0
        }

    /**
     * Get string with parsed currency value.
     * @param lc amount of LC to format currency amount.
     */
    fun formatCoinsToCurrency(lc: Int): String {
        if (this.isPriceKnown) {
            // One decimal is shown when a coin costs under 0.1, else none. Example: 0.0299 per
            // coin and 50 coins gives 1.495, shown as "~1.5".
            val valueLong = DisplayFormatter.formatNumber(
                    lc * this.pricePerCoin, if (pricePerCoin < 0.1) 1 else 0)
            return "~" + String.format(coinPriceFormat, valueLong)
        }

        // in case, that price per coin is not yet initialized, try to get it with query inventory
        if (loadState != -1) {
            // No new load starts in states 0, 1 or 2. After a failure, state 2 stays until
            // onNewStoreLocusUserLoaded resets it to -1.
            val logger = LogCategory.default
            if (logger.minPriority.priority <= LogLevel.DEBUG.priority) {
                Logger4.d(null, LogFormatter.format(logger, null),
                        "formatLoCoinsToCurrency(), already load(ing), state: " + loadState)
            }

            return ""
        }
        // Loading runs in the background, so this call still returns an empty string. The price is
        // available only on a later call.
        loadSubsItems()

        return ""
    }

    /**
     * Load list of available subscription [ProductDetail] items.
     * @return list of available subscription [ProductDetail] items.
     */
    fun getSubsItems(): List<ProductDetail>? {
        val logger = LogCategory.default
        if (logger.minPriority.priority <= LogLevel.DEBUG.priority) {
            Logger4.d(null, LogFormatter.format(logger, null),
                    "getSubsItems(), state: " + loadState)
        }

        // if we have already loaded subscriptions, return it
        subsItems?.let {
            // The cache holds all product types, so only subscriptions are returned, filtered on
            // every call.
            return it.filter { detail ->
                detail.product.type == ProductType.SUBSCRIPTION
            }
        }

        // check if we are not already loading subscriptions from pending request
        if (loadState != -1) {
            val defaultLogger = LogCategory.default
            if (defaultLogger.minPriority.priority <= LogLevel.DEBUG.priority) {
                Logger4.d(null, LogFormatter.format(defaultLogger, null),
                        "getSubsItems(), already load(ing)")
            }
            // Null also comes back after a failed load, since loadState is no longer -1.
            return null
        }

        // retrieve new get subs items list
        loadSubsItems()

        // return subscriptions if they were loaded
        return subsItems?.filter { detail ->
            detail.product.type == ProductType.SUBSCRIPTION
        }
    }

    /**
     * Try to load subs items from billing repository.
     */
    private fun loadSubsItems() {
        // The state is set before launching, so calls made before the callback runs see "loading"
        // and do not start a second load.
        loadState = 0
        BackgroundTasks.launch {
            val repository = BillingRepository.create()
            repository.load(object : BillingRepository.LoadListener {

                override fun onLoaded(list: RequestResult<String>) {
                    val logger = LogCategory.default
                    if (logger.minPriority.priority <= LogLevel.DEBUG.priority) {
                        Logger4.d(null, LogFormatter.format(logger, null),
                                "queryBillingRepository(), load done: $list")
                    }

                    when (list) {
                        is RequestResult.Success -> {
                            // The items are copied into a new list. subsItems then holds every
                            // product type, coins included.
                            subsItems = ArrayList(repository.productDetails().items())
                            // Only this success path moves loadState to 1 or 2.
                            computePricePerLc(repository.productDetails().items())
                            repository.close()
                        }
                        is RequestResult.Failure -> {
                            // On failure loadState stays 0, so later calls do not start a new load
                            // until the state is reset.
                            repository.close()
                        }
                    }
                }
            })
        }
    }

    /**
     * Compute price per {@code locoins.100} based on returned values in order to
     * present it simply to user in screen.
     * @param items all available items.
     */
    private fun computePricePerLc(items: List<ProductDetail>) {
        val logger = LogCategory.default
        if (logger.minPriority.priority <= LogLevel.DEBUG.priority) {
            Logger4.d(null, LogFormatter.format(logger, null),
                    "computePricePerLc(${items.joinToString()})")
        }

        // obtain product for coins
        val lcProduct = items.firstOrNull { detail ->
            detail.product.productId == "com.dradenia.locus.locoins.100"
        }
        if (lcProduct == null) {
            val defaultLogger = LogCategory.default
            if (defaultLogger.minPriority.priority <= LogLevel.WARN.priority) {
                Logger4.w(null, LogFormatter.format(defaultLogger, null),
                        "computePricePerLc(), problem with load of inventory")
            }
            this.loadState = 2
            return
        }

        // parse price value
        val replaceRegEx = "([0-9]+[.,][0-9]+)"
        // A decimal separator is required, so a price such as "3" without decimals does not match
        // and ends in state 2. Example: "€2,99" captures "2,99".
        val mPrice = Pattern.compile(replaceRegEx).matcher(lcProduct.price)
        if (mPrice.find()) {
            val value = NumberParser.parseDouble(mPrice.group(1))
            // The price is divided by 100, matching the 100 in the product id. Example: 2.99 gives
            // 0.0299 per coin.
            if (value > 0.0) {
                // save price per coin
                this.pricePerCoin = value / 100
                // The matched number is replaced by "%s", so the currency text keeps its position.
                // Example: "€2,99" becomes "€%s".
                this.coinPriceFormat = StringUtils.replace(
                        lcProduct.price, mPrice.group(1), "%s")
                this.loadState = 1
            } else {
                val defaultLogger = LogCategory.default
                if (defaultLogger.minPriority.priority <= LogLevel.WARN.priority) {
                    Logger4.w(null, LogFormatter.format(defaultLogger, null),
                            "computePricePerLc(), value not found for price: ${lcProduct.price}")
                }
                this.loadState = 2
            }
        } else {
            val defaultLogger = LogCategory.default
            if (defaultLogger.minPriority.priority <= LogLevel.WARN.priority) {
                Logger4.w(null, LogFormatter.format(defaultLogger, null),
                        "computePricePerLc(), problem with parse value: ${lcProduct.price}")
            }
            this.loadState = 2
        }
    }

    /**
     * In case, that we received new [UserProfileStore], reset cached data and compare
     * subscription states.
     * @param profileUserOld old profile to compare potential data.
     * @param profileUserNew new profile of locus user.
     */
    fun onNewStoreLocusUserLoaded(
            profileUserOld: UserProfileStore,
            profileUserNew: UserProfileStore) {
        // next time we will always load new inventory, as value of price may have changed
        this.loadState = -1
        // Cached items and the coin state are cleared. pricePerCoin and coinPriceFormat keep their
        // old values until a new successful parse.
        this.subsItems = null

        // find subscriptions with latest expiry date
        var oldSub = profileUserOld.premiumSubscriptions.maxByOrNull { it.expiryTimeMillis }
        // Only the subscription with the latest expiry of each profile is compared.
        var newSub = profileUserNew.premiumSubscriptions.maxByOrNull { it.expiryTimeMillis }
        // If either profile has no subscriptions, nothing is compared.
        if (oldSub == null || newSub == null) {
            return
        }

        // log state change
        val logger = LogCategory.default
        if (logger.minPriority.priority <= LogLevel.DEBUG.priority) {
            Logger4.d(null, LogFormatter.format(logger, null),
                    "onNewStoreLocusUserLoaded(), oldSub: ${oldSub.subscriptionState}" +
                            ", newSub: ${newSub.subscriptionState}")
        }

        // check old subscription state
        when (oldSub.subscriptionState) {
            SubscriptionState.ACTIVE -> {
                if (newSub.subscriptionState == SubscriptionState.IN_GRACE_PERIOD) {
                }
            }
            else -> Unit
        }
    }

    /**
     * Get URL for subscription management.
     * @param productId optional, productId for desired Subscription
     */
    fun subscriptionUrl(productId: String?): String {
        // With a product id, the link also carries the sku and this app's package name.
        productId?.let { skuId ->
            return "https://play.google.com/store/account/subscriptions?sku=$skuId&package=${AppContext.get().packageName}"
        }

        return "https://play.google.com/store/account/subscriptions"
    }
}
