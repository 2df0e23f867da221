package app

/**
 * Key of an app: its package name.
 */
class PackageKey private constructor(private val packageName: String) {

    companion object {
        fun create(packageName: String): PackageKey = PackageKey(packageName)
    }
}
