package o

/**
 * Map item of an image at a fixed place of the map's view (a KML screen overlay). [RenderUtils]
 * counts such items under the name BitmapOverlay: o/BitmapOverlay.java (the screen overlay's map
 * item) is left out of the build, as nothing in it creates screen overlays: the build reads KML
 * with FileParser (points and lines only), and the first commit's loaders of them
 * (app/KmlUtils.java, o/FileOverlayLoader.java) stand on a KML model and an OverlayLoader that
 * exist nowhere. Nothing implements it.
 */
interface ScreenOverlayItem
