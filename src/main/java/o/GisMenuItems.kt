/*
 * Registers the GIS main-menu entries under fixed numeric ids: projects, project creation, layers
 * and measuring, each paired with its own action handler. It then registers every item from the
 * core and common item sets, and finally the GNSS manager entry. registerItems only acts through
 * MenuRegistry, so calling it again repeats each registration.
 */
package o

import com.dradenia.locus.core.gis.R

abstract class GisMenuItems : MenuItemsModule() {

    override fun registerItems() {
        // projects
        MenuRegistry.register(10301, MainMenuItem(
            "gis_projects",
            R.string.projects,
            R.string.projects_desc,
            ProjectsAction()).also {
            it.setIcon(R.drawable.ic_view_module)
        })
        // Ids are not registered in numeric order, since 10304 comes before 10303 and 10302.
        // Unlike its neighbours, this entry gets no icon.
        MenuRegistry.register(10304, MainMenuItem(
            "gis_projects_create_new",
            R.string._empty,
            R.string._empty,
            CreateProjectAction()))

        // layers
        MenuRegistry.register(10303, MainMenuItem(
            "gis_layers",
            R.string.layers,
            R.string.layers_desc,
            LayersAction()).also {
            it.setIcon(R.drawable.ic_layers_triple)
        })

        // measuring
        MenuRegistry.register(10302, MainMenuItem(
            "measuring",
            R.string.measuring,
            R.string.measuring_tools,
            MeasuringAction()).also {
            it.setIcon(R.drawable.ic_path_add_new)
        })

        // Add further menu items.
        CoreMenuItems.forEachItem { id, item ->
            MenuRegistry.register(id, item)
        }
        CommonMenuItems.forEachItem { id, item ->
            MenuRegistry.register(id, item)
        }

        // Add GNSS Manager menu item.
        MenuRegistry.registerItem(10306, GnssManagerEntry(GnssManagerAction()).also {
            // registerItem takes an extra true argument, unlike the register calls above.
            it.setIcon(R.drawable.ic_gps_on)
        }, true)
    }

    companion object
}
