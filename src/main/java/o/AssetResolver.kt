package o

import java.io.InputStream

/** Files bundled in the app's assets. */
object AssetResolver {

    /** Opens the asset at [path] (relative to the assets folder, e.g. "various/x.cfg"). */
    fun resolve(path: String): InputStream = AppContext.get().assets.open(path)
}
