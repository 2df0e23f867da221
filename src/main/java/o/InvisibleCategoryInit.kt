/*
 * Sets a key's name and cloaked icon for the invisible tracks category.
 */
package o

import common.Icons

internal object InvisibleCategoryInit : (KeyBuilder.Key) -> Unit {
    override fun invoke(key: KeyBuilder.Key) {
        key.name = "tracks_category_invisible"
        key.icon = Icons.CLOAKED_DIAGONAL
    }
}
