package o

/**
 * Screen that may refuse its menus for a while: busy with a task, or locked by the user.
 */
interface MainActivityLocker {
    fun isBusy(): Boolean
    fun isLocked(): Boolean
}
