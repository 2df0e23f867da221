package o

/**
 * Item of data with the user's data.
 *
 * @param value the item's value
 */
open class DataItem<T>(val value: T) {

    /** User data of the item. */
    var userData: UserData = UserData()
}

/**
 * Writes user data into items.
 */
object UserDataUpdater {

    /** Set the user data of the item. */
    fun update(item: DataItem<*>, userData: UserData) {
        item.userData = userData
    }
}
