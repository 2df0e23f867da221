package o

/**
 * Subclasses supply the factory yg. The two create methods differ only in the flag they store.
 */
abstract class Tag<T>(yg: () -> T) : UserNetwork<T>(yg) {

    /**
     * Creates a reference to the given value with flag `true`.
     *
     * @param track referenced value.
     * @return created reference.
     */
    fun createTrue(track: T): DrawerContentKeyBack<T> {
        return DrawerContentKeyBack(this, track, true)
    }

    /**
     * Creates a reference to the given value with flag `false`.
     *
     * @param track referenced value.
     * @return created reference.
     */
    fun createFalse(track: T): DrawerContentKeyBack<T> {
        return DrawerContentKeyBack(this, track, false)
    }
}
