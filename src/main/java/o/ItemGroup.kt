/*
 * Builds a tree of items in which nested ItemGroup entries form subgroups. The items list is
 * created on first insert and set back to null once removal empties it. Added items go to the
 * deepest last group found by lastOpenGroup. insertDrawerItem places an item before the first
 * top-level entry that is, or contains, the given profile.
 */
package o

class ItemGroup {

    private var items: ArrayList<Any>? = null
    private var open = false

    var depth = 0
        private set

    fun getItems() = items

    fun addDrawerItem(groupItems: DrawerItems, index: Int) {
        lastOpenGroup().appendItem(groupItems.getItem(index))
    }

    fun addDialogItem(groupItems: DialogItems, index: Int) {
        lastOpenGroup().appendItem(groupItems.getItem(index))
    }

    fun insertDrawerItem(
        groupItems: DrawerItems,
        index: Int,
        itemIndex: Int,
    ) {
        val groupItemsList = items ?: ArrayList<Any>().also { items = it }
        var insertIndex = 0
        if (index >= 0) {
            val profileCheck = groupItems.getProfile(index)
            if (profileCheck != null) {
                // If no entry matches, indexOfFirst gives -1, which is coerced to 0 so the item
                // goes to the front.
                insertIndex = groupItemsList.indexOfFirst {
                    it == profileCheck || (it as? ItemGroup)?.containsProfile(profileCheck) == true
                }.coerceAtLeast(0)
            }
        }
        groupItemsList.add(insertIndex, groupItems.getItem(itemIndex))
    }

    private fun lastOpenGroup(): ItemGroup {
        // Descends through each level's last group whose open is false, and stops at this when
        // there is none.
        return (items?.lastOrNull { it is ItemGroup && !it.open } as? ItemGroup)
            ?.lastOpenGroup()
            ?: this
    }

    private fun appendItem(item: Any) {
        val itemsList = items ?: ArrayList()
        items = itemsList
        itemsList.add(item)
    }

    private fun containsProfile(profile: ItemProfile): Boolean {
        return items?.any { item ->
            item == profile || (item as? ItemGroup)?.containsProfile(profile) == true
        } ?: false
    }


    /**
     * Returns false when this group ends up empty, so the parent removes it.
     */
    fun removeProfile(profile: ItemProfile): Boolean {
        val items = items ?: return true
        // Walking backwards keeps removeAt from shifting indices not yet visited.
        for (i in items.indices.reversed()) {
            val item = items[i]
            when (item) {
                is ItemProfile -> if (item == profile) {
                    items.removeAt(i)
                }

                is ItemGroup -> if (!item.removeProfile(profile)) {
                    items.removeAt(i)
                }
            }
        }

        return if (items.isEmpty()) {
            this.items = null
            false
        } else {
            true
        }
    }
}
