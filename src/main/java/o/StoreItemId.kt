package o

/**
 * Id of an item of the application's store (a map, a subscription ...).
 */
data class StoreItemId(val id: Long) {

    override fun toString(): String = id.toString()

    companion object {

        @JvmStatic
        fun of(id: Long): StoreItemId = StoreItemId(id)
    }
}
