package app

/**
 * Control of the window that a [LayerElementFactory] creates its element in.
 */
interface WindowControl
