package o

import org.mapsforge.map.rendertheme.XmlRenderThemeStyleLayer
import org.mapsforge.map.rendertheme.XmlRenderThemeStyleMenu

/** Layers of a version 4 vector map theme (the theme's style menu), as the theme screens know them. */
typealias ThemeLayers = XmlRenderThemeStyleMenu

/** One layer of a [ThemeLayers]: a style of the theme, or an overlay of a style. */
typealias LayerInfo = XmlRenderThemeStyleLayer

/** The layer of id [id] (one of the keys of [XmlRenderThemeStyleMenu.getLayers]). */
operator fun ThemeLayers.get(id: String): LayerInfo = getLayer(id)

/** Language whose layer names are used when a name in the app's language is missing. */
fun ThemeLayers.fallbackKey(): String = defaultLanguage

/** True when the layer is offered as a style to choose (not only an overlay). */
val LayerInfo.isOptional: Boolean
    get() = isVisible

/** Names of the layer, by language code. */
val LayerInfo.params: Map<String, String>
    get() = titles

/** Name of the layer in the language [key] (else in the theme's default language). */
fun LayerInfo.valueFor(key: String): String? = getTitle(key)

/** Overlays of the layer, each switched on or off on its own. */
fun LayerInfo.children(): List<LayerInfo> = overlays
