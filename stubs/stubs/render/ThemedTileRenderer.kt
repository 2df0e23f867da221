/*
 * Stand-in for the renderer of version 3 vector maps with the user's theme: see TileRenderer, it
 * draws nothing.
 */
package stubs.render

class ThemedTileRenderer(map: Any) : TileRenderer(map)
