package app

/**
 * Something told when what it served is cleared.
 */
interface Clearable {
    fun onCleared()
}
