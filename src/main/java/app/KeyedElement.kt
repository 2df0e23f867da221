package app

/**
 * Element that resolves values by typed keys.
 */
interface KeyedElement : KeyedContainer, ParentReferenceEntity {

    /**
     * Returns a value of the key's own type T.
     */
    override fun <T> get(key: ElementKey<T>): T

    fun token(): ElementToken
}
