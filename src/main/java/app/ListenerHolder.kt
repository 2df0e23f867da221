package app

import com.dradenia.android.library.store.domain.model.profile.AvailableItem

/**
 * Holds a listener for available items.
 */
class ListenerHolder(val listener: (AvailableItem) -> Unit)
