/*
 * Adapts an available-item setter to a handler by dispatching each item to it.
 */
package o

import com.dradenia.android.library.store.domain.model.profile.AvailableItem

private class KeyInputElement(
    private val handler: AvailableItemHandler,
) : NtripCasterParams {
    override fun setAvailableItem(item: AvailableItem) {
        handler.dispatch(item)
    }
}
