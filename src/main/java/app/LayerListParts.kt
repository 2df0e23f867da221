package app

import android.view.View
import android.widget.LinearLayout
import android.widget.TextView
import com.dradenia.locus.gis.core.MainActivityGis
import java.util.WeakHashMap

/*
 * What app/LayerListCallback.kt calls: the layers a WFS service answered, the dialog that lists
 * them and the layers controller of the GIS screen that takes the chosen one.
 */

/** The answer of a WFS service to the request of its layers: [getLayers], null when it gave none. */
class WFSException(private val layers: List<WfsLayer>?) : Exception() {
    fun getLayers(): List<WfsLayer>? = layers
}

/** A layer of a WFS service, named [name]. */
open class WfsLayer(val name: String, private val enabled: Boolean) {
    fun isEnabled(): Boolean = enabled
}

/** A WFS layer of features, [isEditable] when the service lets them be edited. */
class FeatureLayer(name: String, enabled: Boolean, private val editable: Boolean) : WfsLayer(name, enabled) {
    fun isEditable(): Boolean = editable
}

/** The dialog listing the layers: its list [content] and the [progress] shown while they load. */
class LayersDialog(private val content: LinearLayout, private val progress: View) {

    /** Fills the dialog's list through [fill]. */
    fun fillContent(fill: (LinearLayout) -> Unit) = fill(content)

    fun getProgressView(): View = progress
}

/** Rows of the layers dialog. */
object LayerViewFactory {

    /** Adds the row of [layer] to [layout]; a click on it runs [onClick]. */
    fun addLayerItem(layout: LinearLayout, layer: FeatureLayer, onClick: () -> Unit) {
        layout.addView(TextView(layout.context).apply {
            text = layer.name
            setOnClickListener { onClick() }
        })
    }
}

/** The layers of the GIS screen: [selected] is the layer chosen last. */
class LayersController {

    var selected: FeatureLayer? = null
        private set

    fun onLayerSelected(layer: FeatureLayer) {
        selected = layer
    }
}

private val layersControllers = WeakHashMap<MainActivityGis, LayersController>()

/** The layers controller of this screen. */
fun MainActivityGis.getLayersController(): LayersController =
    layersControllers.getOrPut(this) { LayersController() }
