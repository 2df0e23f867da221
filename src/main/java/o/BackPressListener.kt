package o

/**
 * Receives back-press events; each implementation decides how it handles them.
 */
interface BackPressListener {

    /**
     * Called when back press should be handled.
     */
    fun onBackPress()
}
