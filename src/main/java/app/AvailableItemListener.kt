/*
 * Forwards each item delivered through AvailableItems.Listener to a replaceable function, always
 * the one most recently given to the constructor or setCallback.
 */
package app

import com.dradenia.android.library.store.domain.model.profile.AvailableItem

class AvailableItemListener : AvailableItems.Listener, Clearable
{
    private var callback: Function1<AvailableItem, Unit>

    constructor(
        callback: Function1<AvailableItem, Unit>
    ) {
        this.callback = callback
    }

    fun setCallback(
        callback: Function1<AvailableItem, Unit>
    ) {
        this.callback = callback
    }

    override fun onAvailableItem(item: AvailableItem) {
        callback(item)
    }

    // Clearing keeps the stored callback, so later items still reach it.
    override fun onCleared() {}
}
