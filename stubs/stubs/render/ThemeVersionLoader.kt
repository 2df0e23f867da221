/*
 * Stand-in for loading a render theme for the renderer of version 3 vector maps (the theme parsed
 * with the map renderer's graphics, its style menu reported to the theme's manager): that engine
 * exists nowhere (see TileRenderer). No theme is loaded: the result is null, and no style menu is
 * reported.
 */
package stubs.render

import org.mapsforge.map.rendertheme.XmlRenderTheme
import org.mapsforge.map.rendertheme.XmlRenderThemeStyleMenu
import org.mapsforge.map.rendertheme.rule.RenderThemeFuture

object ThemeVersionLoader {

    /**
     * Loads [theme] for drawing; [onStyleMenu] gets its style menu and answers the categories to
     * draw. Here: nothing loads, null.
     */
    fun load(theme: XmlRenderTheme, onStyleMenu: (XmlRenderThemeStyleMenu) -> Set<*>?): RenderThemeFuture? = null
}
