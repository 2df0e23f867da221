package app

/** A style item shown by its title, marked when it is not visible. */
interface StyleDefinition {
    val title: String
    val isVisible: Boolean
}
