package o

import com.dradenia.android.library.store.domain.model.profile.AvailableItem

/**
 * Handler that each selected [AvailableItem] is passed to.
 */
fun interface AvailableItemHandler {
    fun dispatch(item: AvailableItem)
}
