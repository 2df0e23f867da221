package o

/**
 * Screens of the GIS part opened by the main menu's actions: [projectsNav] opens the layers of
 * the opened project (LayersAction, menu id 10303 "gis_layers").
 */
object GisNavigator {

    /** Opens the layers screen of the opened project. */
    val projectsNav = LayersNav()

    class LayersNav {
        fun open(activity: CoreActivity) = LayersActivity.start(activity)
    }
}
