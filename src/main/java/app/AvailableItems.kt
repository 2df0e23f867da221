package app

import com.dradenia.android.library.store.domain.model.profile.AvailableItem

/**
 * The items of the store that the user has available.
 */
object AvailableItems {

    /**
     * Gets each available item as it is found.
     */
    interface Listener {
        fun onAvailableItem(item: AvailableItem)
    }
}
