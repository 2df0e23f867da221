package o

/**
 * Map item of an image at a fixed place of the map's view (a KML screen overlay). [RenderUtils]
 * counts such items under the name BitmapOverlay: o/BitmapOverlay.java (the screen overlay's map
 * item) is left out of the build, as its overlay data is read by the KML loader
 * (o/FileOverlayLoader.java), which is left out too. Nothing implements it until that item lands.
 */
interface ScreenOverlayItem
