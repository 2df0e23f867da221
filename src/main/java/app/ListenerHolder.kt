package app

/**
 * Holds a listener for available items.
 */
class ListenerHolder(val listener: (AvailableItem) -> Unit)
