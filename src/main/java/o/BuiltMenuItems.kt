package o

import com.dradenia.locus.core.gis.R

/**
 * The menu actions whose screens are built, registered as [GisMenuItems] registers them (the
 * layers of the opened project, 10303). GisMenuItems registers them all once its other actions
 * (projects, measuring, GNSS manager) are built; the application then registers it instead.
 */
object BuiltMenuItems : MenuItemsModule() {

    override fun registerItems() {
        // layers
        MenuRegistry.register(10303, MainMenuItem(
            "gis_layers",
            R.string.layers,
            R.string.layers_desc,
            LayersAction()).also {
            it.setIcon(R.drawable.ic_layers_triple)
        })
    }
}
