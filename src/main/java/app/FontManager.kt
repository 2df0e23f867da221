package app

import android.content.Context
import android.content.res.AssetManager

/**
 * Fonts of the application, loaded from its assets.
 */
object FontManager {

    // assets the fonts are loaded from
    private var assets: AssetManager? = null

    /**
     * Set the assets of the application as the source of fonts.
     */
    fun init(context: Context) {
        assets = context.applicationContext.assets
    }
}
