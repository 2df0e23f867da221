package common

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.fragment.app.Fragment
import o.BaseActivity
import o.MapView

/**
 * Fragment with the content of the main screen, the map, under the screen's components.
 */
class MainFragment : Fragment() {

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?,
            savedInstanceState: Bundle?): View {
        // the map of the screen, with the listener of the items its screen loads and selects
        val mapView = MapView(inflater.context)
        (activity as? BaseActivity)?.let { mapView.setStoreItemsListener(it.createStoreItemsListener()) }
        return mapView
    }
}
