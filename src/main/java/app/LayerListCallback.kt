package app
import o.ResourceUtils
import o.FabHelper as ViewHelper

import com.dradenia.locus.core.gis.R
import com.dradenia.locus.gis.core.MainActivityGis

/**
 * Callback that fills target dialog with received layers.
 */
class LayerListCallback(gis: MainActivityGis, dialog: LayersDialog) {

    /**
     * Parent activity.
     */
    val activity = gis

    /**
     * Target dialog.
     */
    private val dialog = dialog

    fun onResult(e: WFSException) {

        // check if disabled and non-editable layers should be shown
        val showDisabled =
            ResourceUtils.getBool(R.bool.param_show_disabled_and_non_editable_data_layers)

        // add layers to the dialog
        dialog.fillContent { layout ->
            e.getLayers()?.filter {
                // When showDisabled is false, a layer must be enabled to pass.
                showDisabled || it.isEnabled()
            }?.filterIsInstance<FeatureLayer>()?.filter {
                // Editability is checked only after narrowing to feature layers.
                showDisabled || it.isEditable()
            }?.forEach { c ->
                LayerViewFactory.addLayerItem(layout, c) {
                    // The chosen layer goes to the layers controller of the parent activity.
                    activity.getLayersController()
                        .onLayerSelected(c)
                }
            }
        }

        // hide progress
        ViewHelper.setVisible(dialog.getProgressView(), false)
    }
}
