package o

/** Kinds of icon names: those of the app's own icons and those naming a file or address outside it. */
object IconPaths {

    /** True when [name] names an icon outside the app (a file path or an address), not one of its own icons. */
    fun isExternal(name: String?): Boolean {
        if (name.isNullOrEmpty()) {
            return false
        }
        return name.startsWith("/") || name.startsWith("file:") || name.contains("://")
    }
}
