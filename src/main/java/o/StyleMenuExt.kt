package o

import org.mapsforge.map.rendertheme.XmlRenderThemeStyleLayer
import org.mapsforge.map.rendertheme.XmlRenderThemeStyleMenu

// The style menu of a version 4 vector map theme (its layers) under the names the theme screens
// call (ThemeLayerSelector imports the two types as ThemeLayers and LayerInfo).

/** The layer of id [id] (one of the keys of [XmlRenderThemeStyleMenu.getLayers]). */
operator fun XmlRenderThemeStyleMenu.get(id: String): XmlRenderThemeStyleLayer = getLayer(id)

/** Language whose layer names are used when a name in the app's language is missing. */
fun XmlRenderThemeStyleMenu.fallbackKey(): String = defaultLanguage

/** True when the layer is offered as a style to choose (not only an overlay). */
val XmlRenderThemeStyleLayer.isOptional: Boolean
    get() = isVisible

/** Names of the layer, by language code. */
val XmlRenderThemeStyleLayer.params: Map<String, String>
    get() = titles

/** Name of the layer in the language [key] (else in the theme's default language). */
fun XmlRenderThemeStyleLayer.valueFor(key: String): String? = getTitle(key)

/** Overlays of the layer, each switched on or off on its own. */
fun XmlRenderThemeStyleLayer.children(): List<XmlRenderThemeStyleLayer> = overlays
