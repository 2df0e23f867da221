package o

/** Search screen as its host activity reaches it. */
interface SearchLifecycleListener {

    /** Back was pressed; `true` when the screen handled it. */
    fun onBackPressed(): Boolean

    /** Close the host activity. */
    fun closeHost()
}
