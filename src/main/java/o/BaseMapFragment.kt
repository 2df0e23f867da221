/*
 * Binds a fragment to its hosting MapActivity and to a MapManagerViewModel scoped to that
 * activity, then routes each panel callback for errors, maps, sources and providers to the
 * activity's handlers. onAttach must run before onCreate, because the view model lookup reads
 * mapActivity.
 */
package o

import android.content.Context
import android.os.Bundle
import android.view.View
import androidx.lifecycle.ViewModelProvider
import o.MapManagerActivity as MapActivity

/**
 * Basic base fragment which depends on [MapActivity].
 */
abstract class BaseMapFragment : BaseFragment(), PanelCallback {

    lateinit var mapActivity: MapActivity

    lateinit var viewModel: MapManagerViewModel

    override fun onAttach(context: Context) {
        super.onAttach(context)
        // The cast throws ClassCastException if the host activity is not a MapActivity.
        this.mapActivity = context as MapActivity
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        // get view model
        viewModel = ViewModelProvider(mapActivity).get(MapManagerViewModel::class.java)
    }

    override fun onErrorEvent(event: MapListItem) {
        mapActivity.onError(event)
    }

    override fun onMapAction(view: View, map: MapCreator, listener: ItemActions.Listener) {
        mapActivity.mapActions.onMapAction(view, map, listener)
    }

    override fun onSourceAction(view: View, source: MapSourceInfo, listener: ItemActions.Listener) {
        // The menu's completion lambda reports back to the list item through listener.onChanged.
        mapActivity.sourceActions.showMenu(view, source) { listener.onChanged() }
    }

    override fun onProviderAction(view: View, result: ProviderSimple, listener: ItemActions.Listener) {
        mapActivity.providerActions.showMenu(view, result) { listener.onChanged() }
    }
}
