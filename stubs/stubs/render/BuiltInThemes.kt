/*
 * Stand-in for the render themes built into the app for version 3 vector maps (hike & bike, car,
 * ski, city): their XML files and symbols are assets of the app that this build does not have.
 * Each one is known by its name; reading its XML fails (IOException), so loading it fails as a
 * missing theme file does.
 */
package stubs.render

import java.io.IOException
import java.io.InputStream
import org.mapsforge.map.rendertheme.XmlRenderTheme
import org.mapsforge.map.rendertheme.XmlRenderThemeMenuCallback
import org.mapsforge.map.rendertheme.XmlThemeResourceProvider

object BuiltInThemes {

    /** A render theme whose maps are drawn with a style of its own ([overlayKey]). */
    interface KeyedRenderer {
        fun overlayKey(): String
    }

    /** A built-in theme, [name] also the style its maps are drawn with. */
    class Custom(private val name: String) : XmlRenderTheme, KeyedRenderer {

        private var menuCallback: XmlRenderThemeMenuCallback? = null

        private var resourceProvider: XmlThemeResourceProvider? = null

        fun name(): String = name

        /** Same as [name]. */
        override fun overlayKey(): String = name

        override fun getMenuCallback(): XmlRenderThemeMenuCallback? = menuCallback

        override fun setMenuCallback(callback: XmlRenderThemeMenuCallback?) {
            menuCallback = callback
        }

        override fun getRelativePathPrefix(): String = "/assets/themes/"

        override fun getRenderThemeAsStream(): InputStream =
            throw IOException("built-in theme '$name' is not in this build")

        override fun getResourceProvider(): XmlThemeResourceProvider? = resourceProvider

        override fun setResourceProvider(provider: XmlThemeResourceProvider?) {
            resourceProvider = provider
        }
    }

    fun hikeBike(): XmlRenderTheme = Custom("hike_bike")

    fun car(): XmlRenderTheme = Custom("car")

    fun ski(): XmlRenderTheme = Custom("ski")

    fun city(): XmlRenderTheme = Custom("city")
}
