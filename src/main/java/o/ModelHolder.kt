package o

/**
 * Abstract holder of data bound to a capabilities document.
 */
abstract class ModelHolder<T : CapabilitiesDocument>(
        val document: T) : SerializableBase()
