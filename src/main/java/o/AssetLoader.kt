package o

/**
 * Reads files of the app's assets.
 */
class AssetLoader private constructor() {

    /** Text of the asset at [path], "" when it can't be read. */
    fun readAsset(path: String): String = try {
        AppContext.get().assets.open(path).bufferedReader().use { it.readText() }
    } catch (e: Exception) {
        DebugLog.warn("readAsset($path), $e")
        ""
    }

    companion object {
        @JvmField
        val instance = AssetLoader()
    }
}
