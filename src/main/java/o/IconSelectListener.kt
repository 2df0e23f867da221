package o

/**
 * Receives the icon the user chose.
 */
interface IconSelectListener {

    fun onIconSelected(icon: SelectedIcon)
}
