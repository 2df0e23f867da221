package o

import com.dradenia.android.library.store.domain.model.profile.AvailableItem
import java.util.Date

/**
 * The user's purchases in the application's store, as the maps check them: the items of the
 * store profile of the signed-in user ([AppSettings.userProfile]). Without a profile nothing is
 * bought.
 */
object StoreManager {

    /**
     * @return true if one of the store items that [params] needs is bought (or subscribed) and
     * still valid
     */
    fun hasValidPurchase(params: MapModeParams): Boolean {
        val ids = params.getSubsStoreItemIds() ?: return false
        val items: Array<AvailableItem> = AppSettings.userProfile?.availableItems ?: return false
        val now = Date()
        return items.any { item -> item.itemId in ids && item.isAvailable(now) }
    }

    /**
     * Offer the user the store item [itemId], the item that [label] needs.
     */
    fun showDownload(label: CharSequence, itemId: StoreItemId) {
        val activity = app.ActivityTracker.currentActivity() ?: return
        val logger = LogCategory.default
        if (logger.minPriority.priority <= LogLevel.DEBUG.priority) {
            app.Logger4.d(null, LogFormatter.format(logger, null), "showDownload($label, $itemId)")
        }
        StoreScreen.open(activity, itemId)
    }
}
