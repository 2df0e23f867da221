package o

import android.view.View

/**
 * Host of the map search [MapSearchFragment]: opens a found item and shows the menus of its rows.
 */
interface MapSearchHost {

    /** Opens [item] (a map, an online map or a web service). */
    fun openItem(item: MapListItem)

    fun mapSourceActions(): MapSourceActions

    fun providerActions(): ProviderActions

    fun mapCreatorActions(): MapCreatorActions

    /** Menu of a map file's row. */
    interface MapSourceActions {
        fun showMapSourceActions(view: View, mapSource: MapSourceInfo, list: ItemActionsMenu.Options)
    }

    /** Menu of a web service's row. */
    interface ProviderActions {
        fun showProviderActions(view: View, provider: ProviderSimple, list: ItemActionsMenu.Options)
    }

    /** Menu of an online map's row. */
    interface MapCreatorActions {
        fun showMapCreatorActions(view: View, mapCreator: MapCreator, list: ItemActionsMenu.Options)
    }
}
