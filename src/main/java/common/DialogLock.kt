package common

/**
 * Lock state of a dialog: while locked, the back key doesn't close it.
 */
fun interface DialogLock {

    fun isLocked(): Boolean
}
