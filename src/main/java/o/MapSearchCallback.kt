package o

import android.view.View

/** Taps on the rows of [MapSearchAdapter]: a row itself, or the menu of its map, web service or online map. */
interface MapSearchCallback {

    fun onItemClick(e: MapListItem)

    fun onMapSourceMenu(view: View, mapSource: MapSourceInfo, list: ItemActionsMenu.Options)

    fun onProviderMenu(view: View, pr: ProviderSimple, list: ItemActionsMenu.Options)

    fun onMapCreatorMenu(view: View, mc: MapCreator, list: ItemActionsMenu.Options)
}
