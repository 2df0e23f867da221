package com.dradenia.locus.gis.core

/**
 * Components of the main screen, found by their class.
 */
object ComponentRegistry {

    private val components = ArrayList<Any>()

    /**
     * Register the components, replacing those registered before.
     */
    @Synchronized
    fun setAll(items: List<Any>) {
        components.clear()
        components.addAll(items)
    }

    /**
     * Remove given components.
     */
    @Synchronized
    fun removeAll(items: List<Any>) {
        components.removeAll { item -> items.any { it === item } }
    }

    /**
     * Registered component of given class.
     *
     * @return the component, `null` if none is registered
     */
    @Synchronized
    fun <T : Any> find(cls: Class<T>): T? = components.firstOrNull { cls.isInstance(it) }?.let { cls.cast(it) }
}
