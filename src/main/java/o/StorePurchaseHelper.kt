package o

import app.DialogBuilder

import android.content.Context
import android.graphics.Color
import android.text.SpannableStringBuilder
import android.util.Base64
import android.view.View
import android.widget.LinearLayout
import com.dradenia.android.library.store.domain.model.profile.AvailableItem
import com.dradenia.android.library.store.domain.model.profile.UserProfileStore
import com.dradenia.locus.core.R
import java.io.IOException
import java.util.ArrayList
import java.util.Calendar
import java.util.Date
import java.util.GregorianCalendar
import app.Logger4

/**
 * Helper for Store.
 */
object StorePurchaseHelper {

    /**
     * Type of available purchase state.
     */
    enum class PurchaseState {
        /**
         * Purchase do not exists for selected item.
         */
        NO_PURCHASE,

        /**
         * Purchase exists but item version is different, older.
         */
        PURCHASE_OLDER,

        /**
         * Purchase exists for item (and same version) and it was paid.
         */
        PURCHASE_ACTIVE_PAID,

        /**
         * Item is for free.
         */
        PURCHASE_ACTIVE_FREE,

        /**
         * Subscription do not exists for selected item or it is expired.
         */
        SUBSCRIPTION_NOT_ACTIVE_OR_OLD,

        /**
         * Subscription exists for selected item.
         */
        SUBSCRIPTION_ACTIVE,

        /**
         * Unknown problem for item.
         */
        UNKNOWN_PROBLEM
    }

    /**
     * Check and return purchase status for requested [itemId] in given [store]. Note that result
     * does not include information about potential later or older version of the item.
     *
     * @param store store of the current user.
     * @param itemId item identifier to found.
     * @return 1 if item is purchased, 2 if it is not purchased or zero if store do not exists.
     */
    fun getPurchaseStatus(store: UserProfileStore?, itemId: Long): Int {
        // Zero means no store user, one means purchased and currently available, and two means not
        // purchased or not available now.
        if (store == null) {
            return 0
        }

        // find purchased item
        return if (findPurchasedItem(store, itemId) != null) {
            // item purchased
            1
        } else {
            // item not purchased
            2
        }
    }

    /**
     * Internal helper method to find purchase [itemId] on given [host] store.
     *
     * @return purchased item or null if no available.
     */
    private fun findPurchasedItem(host: UserProfileStore?, itemId: Long): AvailableItem? {
        if (host == null) {
            val logger = LogCategory.default
            if (logger.minPriority.priority <= LogLevel.DEBUG.priority) {
                Logger4.d(null, LogFormatter.format(logger, null), "getItemPurchased(null, $itemId), user do not exists")
            }
            return null
        }

        // safe find purchase
        return host.availableItems.firstOrNull {
            // Only the first entry with this item id is considered. If that entry is not available
            // at the current time, the result is null even when a later entry with the same id is
            // available.
            it.itemId == itemId
        }?.takeIf { it.isAvailable(Date()) }
    }

    /**
     * Check if item is subscribed and current period is valid.
     *
     * @param item given item
     * @return <code>true</code> if item is subscribed
     */
    fun isItemSubscribed(item: MapModeParams): Boolean {
        if (item.isSubscriptionRequired) {
            // A returned item is already known to be available at the current time. Any one of the
            // listed ids is enough.
            return item.itemIds
                .map { findPurchasedItem(AppSettings.getUserProfileStore(), it) }
                .any { it != null && it.isAvailable(Date()) }
        } else {
            val logger = LogCategory.default
            if (logger.minPriority.priority <= LogLevel.DEBUG.priority) {
                Logger4.d(null, LogFormatter.format(logger, null), "isItemSubscribed($item), subscription not required!")
            }
            // Items that do not require a subscription always report false.
            return false
        }
    }

    /**
     * Get purchased version for given [StoreItemDetail].
     *
     * @return return [StoreItemVersion] which is purchased or <code>null</code>
     * if no version is purchased.
     */
    fun getPurchasedVersion(item: StoreItemDetail): StoreItemVersion? {
        val version = getPurchasedItem(item)
        // Only a purchase record carries a version id. A subscription or a missing record yields
        // null.
        return if (version is AvailableItem.Purchase) {
            findVersion(item, version.itemVersionId)
        } else {
            null
        }
    }

    /**
     * Internal method to find version for [host] which should be present for specified [versionId].
     *
     * @param host current host which represents item.
     * @param versionId version identifier to find version for.
     * @return version to apply or null if no valid version could be found.
     */
    private fun findVersion(host: StoreItemDetail?, versionId: Long): StoreItemVersion? {
        // A version id of 0 is treated as "no version" and never matched against styles.
        if (host == null || versionId == 0L) {
            val logger = LogCategory.default
            if (logger.minPriority.priority <= LogLevel.WARN.priority) {
                Logger4.w(null, LogFormatter.format(logger, null), "getItemVersion($host, $versionId), invalid item")
            }
            return null
        }
        // now get version to apply
        host.styles.firstOrNull { it.id == versionId }?.let { return it }
        val logger = LogCategory.default
        if (logger.minPriority.priority <= LogLevel.WARN.priority) {
            Logger4.w(null, LogFormatter.format(logger, null), "getItemVersion($host, $versionId), unable to find version")
        }
        return null
    }

    /**
     * Get available purchase descriptor for current store item [host] if available.
     *
     * @return available purchase item for given [host] if obtainable
     * or <code>null</code>.
     */
    fun getPurchasedItem(host: StoreItem): AvailableItem? {
        // check if we have available store user
        val user = AppSettings.getUserProfileStore()
        if (user == null) {
            val logger = LogCategory.default
            if (logger.minPriority.priority <= LogLevel.WARN.priority) {
                Logger4.w(null, LogFormatter.format(logger, null), "getPurchasedItemData(), problem with obtain of user")
            }
            return null
        }

        // try to find matching item
        var resItem: AvailableItem? = null
        // An entry whose version matches the host exactly is returned at once. Otherwise the last
        // entry with the same item id wins, whether it is a purchase or a subscription.
        for (ai in user.availableItems) {
            if (ai.itemId == host.itemId) {
                if (ai is AvailableItem.Purchase && ai.itemVersionId == host.versionId) {
                    return ai
                }
                resItem = ai
            }
        }

        return resItem
    }

    /**
     * Get purchase state for current given [host].
     */
    fun getPurchaseState(host: StoreItem): PurchaseState {
        // get purchased item
        val pit = getPurchasedItem(host)

        // The subscription check runs before the free check, so a zero-priced subscription item
        // still reports a subscription state. The free check runs before the purchase lookup, so
        // any zero-priced item is free regardless of an older purchase.
        if (isType4(host.type) || pit is AvailableItem.Subscription) {
            // check subscription period
            return if (pit != null && (pit as AvailableItem.Subscription).subscriptionPeriod >= 0) {
                PurchaseState.SUBSCRIPTION_ACTIVE
            } else {
                PurchaseState.SUBSCRIPTION_NOT_ACTIVE_OR_OLD
            }
        }

        // check for free items
        if (host.price.value == 0f) {
            // A zero price short-circuits here, before any purchase record is consulted.
            return PurchaseState.PURCHASE_ACTIVE_FREE
        }

        if (pit == null) {
            return PurchaseState.NO_PURCHASE
        } else if ((pit as AvailableItem.Purchase).itemVersionId == host.versionId) {
            return PurchaseState.PURCHASE_ACTIVE_PAID
        } else {
            return PurchaseState.PURCHASE_OLDER
        }
    }

    /**
     * Helper method to find suitable [StoreItemPackage] package for given [reader]
     * and required/purchased [item].
     *
     * @param reader item which holds information about all possible packages.
     * @param item desired item from user which should be included in package.
     * @return found [StoreItemPackage] package or null if not found.
     */
    fun findStart(reader: StoreItemDetail, item: AvailableItem?): StoreItemPackage? {
        if (item is AvailableItem.Subscription) {
            // Only subscription records can match a package, and the match is by period code. The
            // first package with that period is returned.
            return reader.starts.firstOrNull {
                it.period == item.subscriptionPeriod
            }
        } else {
            return null
        }
    }

    /**
     * Get download state of given provider.
     *
     * @param provider given provider.
     * @return current download state.
     */
    fun getDownloadState(provider: StoreItem): StoreDownloads.DownloadState {
        // check for points that needs to be handled as tracks
        if (ResourceUtils.getBoolean(R.bool.param_allow_point_track_db)) {
            val trackId = TrackRegistry.database.findTrackId(provider.itemId)
            // A negative id means no track is stored for this item. In that case the regular store
            // download state is used.
            if (trackId >= 0L) {
                val trackData = TrackRegistry.database.loadTrack(trackId)

                val versionId1 = trackData?.versionId
                val versionId2 = provider.versionId
                // A track that cannot be loaded, or whose version differs from the item, is
                // reported as an older download.
                return if (versionId1 != null && versionId1 == versionId2) {
                    StoreDownloads.DownloadState.DOWNLOADED
                } else {
                    StoreDownloads.DownloadState.DOWNLOADED_OLDER
                }
            }
        }

        return StoreDownloads.getInstance().getState(provider)
    }

    /**
     * Helper method to fill given [TileGroup] with [StoreItemLink] items.
     *
     * @param tiles given tile list to fill.
     * @param maxRows zero (auto) or max configured rows in given tiles.
     * @param ends list of items to fill.
     */
    fun fillTiles(tiles: TileGroup, maxRows: Int, ends: List<StoreItemLink>) {
        // initialize tile helper
        if (maxRows > 0) {
            tiles.setMaxRows(maxRows)
        }
        // Existing tiles are cleared first, so the result holds exactly the given links in their
        // order.
        tiles.clearTiles()

        // fill with items
        ends.map { toTile(it) }.forEach { tiles.addTile(it) }
    }

    /**
     * Internal helper method to transform [end] over to [TileItem].
     */
    private fun toTile(end: StoreItemLink): TileItem {
        // The link id doubles as the tile id. Links of type 1 get the accent color.
        return TileItem(end.id.toString()).also {
            // set title
            it.setTitle(end.title)

            // set image
            if (end.iconPath.hasText()) {
                it.setIcon(ImageLoader.instance.getImage(end.iconPath))
            }

            // check type
            if (end.type == 1) {
                it.setColor(ThemeColors.getAccentColor())
            }

            // set source
            it.setSource(end)
        }
    }

    /**
     * Called when some store file was changed. In case of some map was updated,
     * reload map.
     *
     * @param event event that happened and trigger reload.
     */
    fun onStoreItemFileChanged(event: StoreFileEvent?) {
        // check input data
        if (event == null || event.file == null) {
            val logger = LogCategory.default
            if (logger.minPriority.priority <= LogLevel.WARN.priority) {
                Logger4.w(null, LogFormatter.format(logger, null), "onStoreItemFileChanged($event), invalid file")
            }
            return
        }

        // An unresolved event leads to an empty path. Maps are reloaded only when updateFile
        // reports that it handled the path.
        val path = StoreFileResolver.resolve(event)?.path ?: ""

        // proceed according to file path
        if (!MapController.updateFile(path)) {
            return
        }

        // reload maps
        MapController.reloadMaps()
    }

    /**
     * Check if given [event] contains default folder for vector maps.
     *
     * @param event event reporting installation.
     * @return <code>true</code> if default folder for vector maps is contained.
     */
    fun isDefaultFolderSet(event: StoreFileEvent): Boolean {
        return event.contains(ConfigKeys.get("KEY_S_DEFAULT_FOLDER_MAPS_VECTOR"))
    }

    /**
     * Get geometry data for current store item.
     *
     * @return store item geometry data or null if no geometry stored.
     */
    private fun decodeGeometry(host: StoreItem): ByteArray? {
        // Base64 flag 0 is the default alphabet with line breaks allowed. Malformed text makes
        // Base64.decode throw IllegalArgumentException.
        if (!host.geometryText.hasText()) {
            return null
        }

        // load and validate data
        return Base64.decode(host.geometryText, 0)
    }

    /**
     * Get geometry map data for selected [host].
     *
     * @return geometry data obtained and parsed for current [host] or null if
     * no data exists.
     */
    fun getGeometry(host: StoreItem): Geometry? {
        val data = decodeGeometry(host)
        // Missing or zero-length decoded data yields null without calling the parser.
        return if (data?.isNotEmpty() == true) JtsGeometryUtils.parse(data) else null
    }

    /**
     * Build geometry layer for store item.
     *
     * @param host store item which represents geometry.
     * @param gt geometry data for given host.
     * @param bounds bounds that will be extended with current item geometry.
     * @return prepared layer for store item or <code>null</code> if geometry is empty.
     */
    fun buildGeometryLayer(host: StoreItem, gt: Geometry, bounds: BoundingBox): MapItemLayer? {
        // An empty geometry returns null and leaves bounds untouched.
        if (gt.size == 0) {
            return null
        }

        val layer = ItemsPainter(GeometryBuilder(gt) { item ->
            item.addSource(host)
        }) {
            it.setEnabled(true)
        }

        layer.setTitle(host.title)
        layer.setDescription(SpannableStringBuilder().append(host.description))
        layer.setIcon(host.iconRes)

        // helper method is looked up by reflection
        val strokeWidth = try {
            Class.forName("o.access\$300")
                .getMethod("read", Float::class.javaPrimitiveType)
                .invoke(null, 4.0f) as Float
        } catch (e: Throwable) {
            throw e.cause ?: e
        }
        layer.setStrokeWidth(strokeWidth)

        // set color
        layer.setColor(
            when (getDownloadState(host)) {
                StoreDownloads.DownloadState.DOWNLOADED -> {
                    Color.GREEN
                }
                StoreDownloads.DownloadState.DOWNLOADED_OLDER -> {
                    Color.BLUE
                }
                else -> {
                    ThemeColors.getDefaultColor()
                }
            }
        )

        // create painter
        layer.attach(layer.paint)

        // extend bounds for map overlay
        val bbox = GeometryBounds.compute(gt)
        // Bounds are extended only when a bounding box could be computed from the geometry.
        if (bbox != null) {
            bounds.extend(bbox)
        }

        return layer
    }

    /**
     * Prepare price description for given store item package.
     *
     * @param start given package that needs to be displayed.
     * @return description ready to be displayed.
     */
    fun formatStart(start: StoreItemPackage): CharSequence {
        val rt = SpannableStringBuilder()
        rt.append(formatPrice(start.price))
        rt.append(" / ")
        rt.append(getPeriodLabel(start.period))
        return rt
    }

    /**
     * Prepare human readable label for the [period].
     *
     * @param period date period which represents agreement for subscription.
     * @return prepared label.
     */
    fun getPeriodLabel(period: Int): String {
        var tag = ""
        when (period) {
            // Period codes 1 to 7 must stay aligned with getPeriodEnd. Any other code yields an
            // empty label.
            1 -> tag = "1 " + ResourceUtils.getString(R.string.day)
            2 -> tag = "7 " + ResourceUtils.getString(R.string.days)
            3 -> tag = "14 " + ResourceUtils.getString(R.string.days)
            4 -> tag = ResourceUtils.getString(R.string.month_1)
            5 -> tag = ResourceUtils.getString(R.string.months_3)
            6 -> tag = ResourceUtils.getString(R.string.months_6)
            7 -> tag = ResourceUtils.getString(R.string.year)
        }

        return tag
    }

    /**
     * Get calendar representing end of given [period].
     */
    fun getPeriodEnd(period: Int): Calendar {
        val cal = GregorianCalendar.getInstance()
        when (period) {
            // Codes match getPeriodLabel: 1 is one day, 2 is seven days, 3 is fourteen days, 4 to
            // 6 are one, three and six months, and 7 is one year. An unknown code returns the
            // current time unchanged.
            1 -> cal.add(Calendar.DATE, 1)
            2 -> cal.add(Calendar.DATE, 7)
            3 -> cal.add(Calendar.DATE, 14)
            4 -> cal.add(Calendar.MONTH, 1)
            5 -> cal.add(Calendar.MONTH, 3)
            6 -> cal.add(Calendar.MONTH, 6)
            7 -> cal.add(Calendar.YEAR, 1)
        }

        return cal
    }

    /**
     * Check if provided [type] corresponds to purchase type.
     *
     * @param type type to check.
     * @return <code>true</code> if given [type] corresponds to purchase one.
     */
    fun isType1(type: Int): Boolean {
        return type == 1
    }

    /**
     * Check if provided [type] corresponds to type priced per multiple units.
     *
     * @param type type to check.
     * @return <code>true</code> if given [type] is priced per multiple units.
     */
    fun isType2(type: Int): Boolean {
        return type == 2
    }

    /**
     * Check if provided [type] corresponds to type displayed with info icon instead of price.
     *
     * @param type type to check.
     * @return <code>true</code> if given [type] is displayed without price.
     */
    fun isType3(type: Int): Boolean {
        return type == 3
    }

    /**
     * Check if provided [type] corresponds to subscription.
     *
     * @param type type to check.
     * @return <code>true</code> if given [type] corresponds to subscription one.
     */
    fun isType4(type: Int): Boolean {
        return type == 4
    }

    /**
     * Check if provided [type] is one of types displayed with plain price.
     *
     * @param type type to check.
     * @return <code>true</code> if given [type] is 1 or 5.
     */
    fun isType1Or5(type: Int): Boolean {
        return type == 1 || type == 5
    }

    /**
     * Get price for selected [host] which should be displayed.
     *
     * @param host item holding price value.
     * @return price regarding to discount and current profile.
     */
    fun getEffectiveValue(host: StoreItem): Float {
        val priceMon = getPayablePrice(host)
        // The payable price is returned only when it differs from the list price. A -1 payable
        // price falls back to the list price.
        if (isPriceDifferent(host.price.value, priceMon)) {
            return priceMon
        } else {
            return host.price.value
        }
    }

    /**
     * Get price which user needs to pay.
     *
     * @param host item holding price value.
     * @return price that user should pay regarding to discount and current profile.
     */
    fun getPayablePrice(host: StoreItem): Float {
        // load user profile
        val userProfile = AppSettings.getUserProfileStore()
        // With a profile, the server-computed net price is used. Without one, the discount is
        // applied as a fraction. For example, a value of 50 with a discount of 0.2 gives 40.
        return if (userProfile != null) {
            // access calculated net price
            host.price.netValue
        } else {
            // calculate discounted price
            (1 - host.price.discount) * host.price.value
        }
    }

    /**
     * Check if price is different and discount or another store price is available.
     *
     * @param defaultPrice default price format.
     * @param customPrice discounted price (to be shown).
     * @return <code>true</code> if specified prices are different.
     */
    fun isPriceDifferent(defaultPrice: Float, customPrice: Float): Boolean {
        // -1 is the marker for "no custom price" and never counts as different. For example, (50,
        // 40) gives true, (50, 50) gives false, and (50, -1) gives false.
        return (customPrice != -1f && customPrice != defaultPrice)
    }

    /**
     * Format given [price] for display, with <i>free</i> label for zero price value.
     *
     * @param price given price not formatted.
     * @return final price ready to be displayed.
     */
    fun formatPrice(price: Float): CharSequence {
        return formatAmount(1, price, showFree = true)
    }

    /**
     * Format given [price] for display.
     *
     * @param price given price not formatted.
     * @param showFree if show <i>free</i> label for zero price value.
     * @param showChange indicate if additional price info should be shown.
     * @return final price ready to be displayed.
     */
    fun formatPrice(price: Float, showFree: Boolean, showChange: Boolean): CharSequence {
        return formatAmount(1, price, showFree = showFree, showChange = showChange)
    }

    /**
     * Format purchase pricing.
     *
     * @param item item that contains pricing.
     * @return formatted string according to given [item].
     */
    fun formatPurchase(item: StoreItem): CharSequence {
        return formatAmount(
            item.type,
            item.price.value,
            getPayablePrice(item),
            showFree = true,
            showChange = true
        )
    }

    /**
     * Format provided item type.
     *
     * @param type type to format.
     * @param price price to format.
     * @param priceMon discounted price to be shown.
     * @param showFree indicate if we want to substitute zero value with <i>free</i> string.
     * @param showChange indicate if additional price info should be shown.
     * @return formatted amount according to given type.
     */
    fun formatAmount(
        type: Int,
        price: Float,
        priceMon: Float = -1f,
        showFree: Boolean,
        showChange: Boolean = true
    ): CharSequence {
        // Type 3 shows only an info icon and type 4 shows nothing, whatever the price. A zero
        // price with showFree set becomes the free label before any type-specific formatting.
        if (isType3(type)) {
            val ssb = SpannableStringBuilder()
            ssb.appendIcon(
                IconBuilder.create(R.drawable.ic_info)
                    .size(IconSize.TEXT)
                    .tint(ThemeColors.getTextColor())
                    .build()
            )
            return ssb
        } else if (isType4(type)) {
            // do not show price for subscription
            return ""
        } else if (price == 0f && showFree) {
            // show free text
            return ResourceUtils.getString(R.string.free)
        }

        val rt = SpannableStringBuilder()
        // Types other than 1, 2 and 5 that reach this point produce empty text.
        when (type) {
            1 -> {
                appendPrice(rt, price, priceMon, showChange)
            }

            2 -> {
                // scale price so it is at least one unit
                var mult = 1
                var lPrice = price * mult
                // The loop multiplies by ten until the scaled price reaches one unit, and the same
                // multiplier is shown after the slash. For a price of 0.05 the multiplier becomes
                // 100, so the text reads "5 / 100". A price of 1 or more keeps the multiplier at
                // 1.
                while (lPrice < 1f) {
                    mult *= 10
                    lPrice = price * mult
                }

                // format price info
                val lPriceMon = if (priceMon != -1f) priceMon * mult else priceMon
                appendPrice(rt, lPrice, lPriceMon, showChange)
                // The multiplier is written after the price and followed by a units icon.
                rt.append(" / ").append(mult.toString()).append(" ")

                // append icon
                rt.appendIcon(
                    IconBuilder.create(R.drawable.ic_addons)
                        .size(IconSize.TEXT)
                        .tint(ThemeColors.getTextColor())
                        .build()
                )
            }

            5 -> {
                appendPrice(rt, price, priceMon, showChange)
            }
        }

        return rt
    }

    /**
     * Format number with icon at the end.
     *
     * @param number number to format.
     * @param isPoints indicate if we're dealing with points value.
     * @return formatted string.
     */
    fun formatNumber(number: Float, isPoints: Boolean): String {
        // number part
        val rs = UtilsFormat.asString(number, 1, 1).replace(".0", "")

        // check parameter about points
        return if (isPoints) {
            "$rs ${TextIcons.getIconText(R.drawable.ic_locoin)}"
        } else {
            rs
        }
    }

    /**
     * Append formatted price into [rt].
     */
    private fun appendPrice(rt: SpannableStringBuilder, price: Float, priceMon: Float, showPriceChange: Boolean) {
        // finalPrice ends up as the discounted price when one is shown, and as the list price
        // otherwise. The extra info line is derived from this value.
        var finalPrice = priceMon

        // if there is discount price, show both versions
        if (isPriceDifferent(price, priceMon)) {
            // show original price
            val priceText = UtilsFormat.asString(price, 1, 1).replace(".0", "")
            // The original price is struck through and followed by the discounted price. Both
            // values drop a trailing ".0", so "5.0" prints as "5".
            TextAppender.append(rt, " $priceText ", strikeThrough = true)

            rt.append("  ")

            rt.appendStyled(
                UtilsFormat.asString(priceMon, 1, 1).replace(".0", ""),
                textStyle = 1,
                color = ThemeColors.getDefaultColor()
            )

            rt.append(" ")

            rt.appendIcon(R.drawable.ic_locoin, IconSize.TEXT)
        } else {
            // price not discounted, just show price
            rt.append(UtilsFormat.asString(price, 1, 1).replace(".0", ""))
                .append(" ")

            rt.appendIcon(R.drawable.ic_locoin, IconSize.TEXT)
            finalPrice = price
        }

        // append additional info
        val addInfo = DistanceFormatter.format(finalPrice.toInt())
        if (showPriceChange && addInfo.hasText()) {
            rt.append("\n")
            TextAppender.append(
                rt, addInfo, scale = 0.8f,
                color = ThemeColors.getTextColor()
            )
        }
    }

    /**
     * Create new item view for given store [StoreItem] which could be
     * added into given [LinearLayout].
     *
     * @param parent parent to add item into.
     * @param item item to display.
     * @param listener current Android button click listener.
     * @return newly created and initialized store item view.
     */
    fun createStoreView(
        ctx: Context,
        parent: LinearLayout,
        item: StoreItem,
        listener: View.OnClickListener?
    ): StoreItemView {
        // create new view
        View.inflate(ctx, R.layout.store_screen_item_list_small, parent)
        // View.inflate with a non-null parent attaches the new view and returns the parent. The
        // newly added child is therefore the last one.
        val v = StoreItemView(parent.getChildAt(parent.childCount - 1))

        // fill values
        v.bind(item, StoreItemView.Mode.LIST)

        // assign listener
        v.setOnClickListener(listener)

        return v
    }

    /**
     * Handle confirmation to purchase item.
     */
    fun showPurchaseConfirm(msg: CharSequence, item: PurchaseRequest) {
        // When the current activity is finishing, the dialog is postponed by one second.
        // ActivityTracker.getCurrent() is read again inside the task, so the dialog uses whichever
        // activity is current when it runs.
        val delay = if (ActivityTracker.getCurrent().isFinishing) 1000L else 0L
        // show purchase dialog
        TaskRunner.runDelayed(delay) {
            val text = msg.styled(
                textStyle = 1,
                color = ThemeColors.getHighlightColor()
            )

            // Line breaks in the formatted resource text become HTML break tags before the text is
            // passed to the dialog.
            val finalMsg = Regex("\n").replace(
                ResourceUtils.getString(R.string.map_X_is_charged_proceed_to_store, text),
                "<br />"
            )

            DialogBuilder(ActivityTracker.getCurrent(), DialogBuilder.DialogType.QUESTION)
                .setMessage(finalMsg)
                .setPositive(R.string.purchase) { _, _, _ ->
                    PurchaseLauncher.launch(ActivityTracker.getCurrent(), item)
                    true
                }
                .setNegative(R.string.cancel, DialogBase.DISMISS_LISTENER)
                .show()
        }
    }

    /**
     * Method is trying to display purchase history for current
     * [host], so purchases which was already made by user.
     */
    fun showPurchaseHistory(host: ProfileHost) {
        ProfileDialogs.withProfile(host) {
            try {
                // prepare data
                val fullName = UserNames.getCurrentName()

                // show dialog
                TaskRunner.runOnUi {
                    // force zoom buttons invisible
                    val cc = InfoDialog().apply {
                        arguments = InfoDialog.newBundle(
                            ResourceUtils.getString(R.string.purchase_history),
                            fullName
                        ).apply {
                            // The dialog opens full screen with zoom buttons disabled.
                            putString("KEY_DISPLAY_STYLE", CloseableFragment.DisplayStyle.FULLSCREEN.name)
                            putBoolean("allowZoomButtons", false)
                        }
                    }
                    cc.showDialog(host, "DIALOG_TAG_MY_HISTORY")
                }
            } catch (e: Exception) {
                val logger = LogCategory.default
                if (logger.minPriority.priority <= LogLevel.ERROR.priority) {
                    Logger4.e(e, LogFormatter.format(logger, null), "displayUserProfile($host)")
                }
                // The error is logged only at error level or finer, but it is always reported.
                val error = ErrorResult(0)
                error.cause = e
                ErrorReporter.report(error)
            }
        }
    }

    /**
     * Method is trying to display all current user subscriptions.
     */
    fun showSubscriptions(host: ProfileHost) {
        ProfileDialogs.withProfile(host) {
            try {
                // prepare data
                val fullName = UserNames.getCurrentSubscriptionName()

                // show dialog
                TaskRunner.runOnUi {
                    // force zoom buttons invisible
                    val cc = InfoDialog().apply {
                        arguments = InfoDialog.newBundle(
                            ResourceUtils.getString(R.string.my_subscriptions),
                            fullName
                        ).apply {
                            // The dialog opens full screen with zoom buttons disabled, as in
                            // showPurchaseHistory.
                            putString("KEY_DISPLAY_STYLE", CloseableFragment.DisplayStyle.FULLSCREEN.name)
                            putBoolean("allowZoomButtons", false)
                        }
                    }
                    cc.showDialog(host, "DIALOG_TAG_MY_SUBS")
                }
            } catch (e: Exception) {
                val logger = LogCategory.default
                if (logger.minPriority.priority <= LogLevel.ERROR.priority) {
                    Logger4.e(e, LogFormatter.format(logger, null), "displayUserProfile($host)")
                }
                val error = ErrorResult(0)
                error.cause = e
                ErrorReporter.report(error)
            }
        }
    }

    /**
     * Start purchase of given item.
     *
     * @param item item to purchase.
     * @param period purchased period.
     * @param origin source of the purchase.
     */
    fun purchaseItem(item: StoreItemDetail, period: Int, origin: String) {
        // The purchase goes through the same tile handling as queued tiles, so a failure queues it
        // for a later retry.
        handleTile(StoreTile(TileAction.PURCHASE, item, period, origin), null)
    }

    /**
     * Mark given item as consumed.
     */
    fun consumeItem(item: StoreItemDetail) {
        // The consume request uses the same tile path, so a failure queues it for a later retry.
        handleTile(StoreTile(TileAction.CONSUME, item), null)
    }

    /**
     * Clean remaining store actions (tiles and individual items).
     *
     * @param cb callback that will be called when all actions are done
     */
    fun handleRemainingTiles(cb: Runnable?) {
        // handle custom action (tile)
        try {
            val tiles = loadTiles()
            if (tiles.size > 0) {
                // Only the first queued tile is handled per call. The tile is removed and the
                // shortened queue saved before the request starts. A failed request re-queues it
                // through addItemTile at the end of the list, so it is not stored twice.
                val actionTile: StoreTile? = tiles.removeAt(0)
                saveTiles(tiles)

                handleTile(actionTile, cb)
            } else {
                // call callback
                cb?.run()
            }
        } catch (e: IOException) {
            // On IOException the error is only logged, and the callback is not run.
            val logger = LogCategory.default
            if (logger.minPriority.priority <= LogLevel.ERROR.priority) {
                Logger4.e(e, LogFormatter.format(logger, null), "handleRemainingPurchaseItemTile()")
            }
        }
    }

    /**
     * Handle profile purchase tile.
     *
     * @param tile item contains action to proceed...
     * @param cb callback that will be called when all actions are done
     */
    private fun handleTile(tile: StoreTile?, cb: Runnable?) {
        // An invalid or null tile returns without calling the callback.
        if (tile?.isValid() != true) {
            val logger = LogCategory.default
            if (logger.minPriority.priority <= LogLevel.WARN.priority) {
                Logger4.w(null, LogFormatter.format(logger, null), "handleActionTileOrItem($tile), object is not valid")
            }
            return
        }

        // create callback
        val callback = object : StoreApi.ServiceWrapper<Any>() {
            override fun onSuccess(res: Any) {
                // call callback
                cb?.run()
            }

            // On error the tile goes back into the persisted queue and the callback is not run. On
            // success only the callback runs, and further queued tiles are not started here.
            override fun onError(code: Int) {
                // add tile for later
                addItemTile(tile)
            }
        }

        if (tile.type == TileAction.PURCHASE) {
            // start purchase
            StoreApi.getInstance().purchase(
                callback, tile.getItemId(), tile.getVersionId(),
                tile.getPeriod(), tile.getSource()
            )
        } else if (tile.type == TileAction.CONSUME) {
            // set consumed
            StoreApi.getInstance().consume(
                callback, tile.getItemId(), tile.getVersionId(), tile.getSource()
            )
        }
    }

    /**
     * Add [tile] to action queue.
     *
     * @param tile item contains action to proceed...
     */
    private fun addItemTile(tile: StoreTile?) {
        if (tile?.isValid() != true) {
            val logger = LogCategory.default
            if (logger.minPriority.priority <= LogLevel.WARN.priority) {
                Logger4.w(null, LogFormatter.format(logger, null), "addItemTileOrItemToStorage($tile), object is not valid")
            }
            return
        }

        try {
            // load existing tiles
            val tiles = loadTiles()

            // add tile
            tiles.add(tile)
            // The whole queue is rewritten with the new tile appended at the end. On IOException
            // the error is logged and the tile is not stored.
            saveTiles(tiles)

        } catch (e: IOException) {
            val logger = LogCategory.default
            if (logger.minPriority.priority <= LogLevel.ERROR.priority) {
                Logger4.e(e, LogFormatter.format(logger, null), "addItemTileOrItemToStorage($tile)")
            }
        }
    }

    /**
     * Load current item tiles from preferences (raw data). Never returns <code>null</code>.
     *
     * @return <code>ArrayList</code> of tiles.
     */
    @Throws(IOException::class)
    private fun loadTiles(): MutableList<StoreTile> {
        val rawData = AppPrefs.getInstance().getString("KEY_S_STORE_PURCHASE_TILE", "")
        // The stored text is decoded first and then deserialized into tiles. An IOException from
        // either step reaches the caller.
        return if (rawData.isNotEmpty()) {
            val data = TextCodec.decode(rawData)
            SerializableBase.read(StoreTile::class.java, data).toMutableList()
        } else {
            ArrayList()
        }
    }

    /**
     * Save current item tiles to preferences (raw data).
     *
     * @param tiles list of all available tiles to save.
     */
    @Throws(IOException::class)
    private fun saveTiles(tiles: MutableList<StoreTile>?) {
        // A null or empty list is stored as an empty string. loadTiles reads an empty string back
        // as an empty list, so both sides agree on "no queued tiles".
        if (tiles.isNullOrEmpty()) {
            AppPrefs.getInstance().putString("KEY_S_STORE_PURCHASE_TILE", "")
        } else {
            val data = SerializableBase.write(tiles)
            val rawData = TextCodec.encode(data!!)
            AppPrefs.getInstance().putString("KEY_S_STORE_PURCHASE_TILE", rawData)
        }
    }

    /**
     * Check if provided [item] represents online maps item.
     *
     * @param item item to check.
     * @return <code>true</code> if it is online maps based item.
     */
    fun isOnlineMapItem(item: StoreItemDetail): Boolean {
        return isItemUnitType(item, ConfigKeys.get("KEY_S_DEFAULT_FOLDER_MAPS_ONLINE_2"))
    }

    /**
     * Check if provided [item] represents personal maps item.
     *
     * @param item item to check.
     * @return <code>true</code> if it is personal maps item.
     */
    fun isPersonalMapItem(item: StoreItemDetail): Boolean {
        return isItemUnitType(item, ConfigKeys.get("KEY_S_DEFAULT_FOLDER_MAPS_PERSONAL_2"))
    }

    /**
     * Check if provided [item] represents vector map item, which is not a theme.
     */
    fun isVectorMapItem(item: StoreItemDetail): Boolean {
        // Theme units are excluded, so an item that also supports the themes key does not count as
        // a vector map.
        val isVectorMapItem = isItemUnitType(item, ConfigKeys.get("KEY_S_DEFAULT_FOLDER_MAPS_VECTOR"))
        val isVectorThemeItem = isVectorThemeItem(item)
        return isVectorMapItem && !isVectorThemeItem
    }

    /**
     * Check if provided [item] represents vector map theme item.
     */
    fun isVectorThemeItem(item: StoreItemDetail): Boolean {
        val isVectorThemeItem = isItemUnitType(
            item,
            ConfigKeys.get("KEY_S_DEFAULT_FOLDER_MAPS_VECTOR") + "_themes"
        )
        return isVectorThemeItem
    }

    /**
     * Check if provided [item] represents map items item.
     *
     * @param item item to check.
     * @return <code>true</code> if it is map items based item.
     */
    fun isMapItem(item: StoreItemDetail): Boolean {
        return isItemUnitType(item, ConfigKeys.get("KEY_S_DEFAULT_FOLDER_MAP_ITEMS_2"))
    }

    /**
     * Check if provided [item] corresponds to given [type] unit.
     *
     * @param item item to check.
     * @param type type that item should contain.
     * @return <code>true</code> if given [item] contains given type.
     */
    private fun isItemUnitType(item: StoreItemDetail?, type: String): Boolean {
        // A null item, style or unit logs a warning and counts as not matching.
        if (item?.style != null && item.style!!.unit != null) {
            return item.style!!.unit.supports(type)
        }

        // something went wrong
        val logger = LogCategory.default
        if (logger.minPriority.priority <= LogLevel.WARN.priority) {
            Logger4.w(null, LogFormatter.format(logger, null), "isItemUnitType($item), invalid item")
        }
        return false
    }

    /**
     * Build bitmap attachments for current store item.
     *
     * @param item store item that represents images for download.
     * @return generated list of all supported attachments. Never <code>null</code>.
     */
    fun buildAttachments(item: StoreItemDetail): MutableList<Attachment> {
        val attList = ArrayList<Attachment>()

        // validate URLs
        val urls = item.keys
        // A null or empty key list returns an empty list, so the result is never null.
        if (urls?.isEmpty() != false) {
            return attList
        }

        // helper method is looked up by reflection
        val defBitmapSize = (try {
            Class.forName("o.access\$300")
                .getMethod("read", Float::class.javaPrimitiveType)
                .invoke(null, 128.0f) as Float
        } catch (e: Throwable) {
            throw e.cause ?: e
        }).toInt()
        for (u in urls) {
            val at = Attachment()
            at.setText(item.title)
            at.setKey(u + "=s" + defBitmapSize)
            // The alternate key asks for four times the default size. For example, 128 gives
            // "=s128" for the key and "=s512" for the alternate key.
            at.setAltKey(u + "=s" + (defBitmapSize shl 2))
            attList.add(at)
        }
        return attList
    }
}
