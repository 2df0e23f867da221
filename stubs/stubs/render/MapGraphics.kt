/*
 * Stand-in for the graphics of the vector map renderer (the Android graphic factory a render
 * theme is loaded with, and the display model of the map view): the renderer exists nowhere (see
 * TileRenderer), so there is no graphic factory; a theme loaded with it may fail to load, and
 * nothing is drawn with it either way.
 */
package stubs.render

import org.mapsforge.core.graphics.GraphicFactory
import org.mapsforge.map.model.DisplayModel

object MapGraphics {

    /** Graphic factory of the renderer: none. */
    val graphicFactory: GraphicFactory? = null

    /** Display model of the map drawn (default scale and tile size). */
    val displayModel: DisplayModel = DisplayModel()
}
