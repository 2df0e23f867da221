package o

import org.mapsforge.map.rendertheme.XmlRenderTheme

/**
 * What the tiles of version 3 vector maps are drawn with: the render theme [owner] and the scale
 * [scale] of its lines, symbols and texts (theme scale times the map's display scale).
 */
class ThemeJobParameters(val owner: XmlRenderTheme, val scale: Float)
