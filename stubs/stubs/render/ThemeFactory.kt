/*
 * Stand-in for the built-in render themes of version 4 vector maps (hike & bike, car, city, ski):
 * their theme files exist nowhere in the app. Each one here is an empty render theme (no rules,
 * no style menu), so a map drawn with it shows only its background and offers no layers.
 */
package stubs.render

import java.io.ByteArrayInputStream
import java.io.InputStream
import org.mapsforge.map.rendertheme.XmlRenderTheme
import org.mapsforge.map.rendertheme.XmlRenderThemeMenuCallback
import org.mapsforge.map.rendertheme.XmlThemeResourceProvider

object ThemeFactory {

    /** A render theme whose layers are chosen by a key of its own ([overlayKey]). */
    interface KeyedRenderer {
        fun overlayKey(): String
    }

    fun hikeBike(): XmlRenderTheme = EmptyTheme()

    fun car(): XmlRenderTheme = EmptyTheme()

    fun city(): XmlRenderTheme = EmptyTheme()

    fun ski(): XmlRenderTheme = EmptyTheme()

    private class EmptyTheme : XmlRenderTheme {

        private var menuCallback: XmlRenderThemeMenuCallback? = null
        private var resourceProvider: XmlThemeResourceProvider? = null

        override fun getMenuCallback(): XmlRenderThemeMenuCallback? = menuCallback

        override fun setMenuCallback(menuCallback: XmlRenderThemeMenuCallback?) {
            this.menuCallback = menuCallback
        }

        override fun getRelativePathPrefix(): String = ""

        override fun getRenderThemeAsStream(): InputStream = ByteArrayInputStream(XML.toByteArray())

        override fun getResourceProvider(): XmlThemeResourceProvider? = resourceProvider

        override fun setResourceProvider(resourceProvider: XmlThemeResourceProvider?) {
            this.resourceProvider = resourceProvider
        }
    }

    private const val XML = "<?xml version=\"1.0\" encoding=\"UTF-8\"?>" +
        "<rendertheme xmlns=\"http://mapsforge.org/renderTheme\" version=\"5\" map-background=\"#f8f4f0\"/>"
}
