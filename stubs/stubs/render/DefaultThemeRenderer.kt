/*
 * Stand-in for the renderer of version 3 vector maps with the built-in theme (used for the world
 * map): see TileRenderer, it draws nothing.
 */
package stubs.render

class DefaultThemeRenderer(map: Any) : TileRenderer(map)
