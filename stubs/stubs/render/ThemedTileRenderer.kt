/*
 * Stand-in for the renderer of version 3 vector maps with the user's theme
 * (src/main/java/o/ThemedTileRenderer.kt, which stays out: it counts its tiles in the left-out
 * o.SessionStatsBuffer): an o.TileRenderer with the theme manager's theme and its loaded version.
 * It is ready once a version is loaded (none is, see ThemeVersionLoader) and prepares no job.
 */
package stubs.render

import o.ImageRequest2
import o.LayoutConfig
import o.MapFile
import o.MapFileV3
import o.PrefsRegistry
import o.TileRenderer

class ThemedTileRenderer(file: MapFileV3) : TileRenderer(
    file,
    PrefsRegistry.instance.themeManager().currentCategory(),
    PrefsRegistry.instance.themeManager().themeVersion
) {

    override fun isReady(): Boolean = PrefsRegistry.instance.themeManager().themeVersion != null

    override fun prepareTileRenderer(map: MapFile, layout: LayoutConfig, request: ImageRequest2): MapFile.RenderJob? = null
}
