/*
 * Declares a holder that adds, clears and assigns content to held items.
 */
package app

interface ItemHolder
{
    fun update(prefix: HolderState.Update)
    fun isValid(): Boolean

    val isReady: Boolean

    fun add(pdf: HeldItem)

    fun clear()

    fun setItem(accessoryIndex: HeldItem, bitmap: ItemContent)
}
