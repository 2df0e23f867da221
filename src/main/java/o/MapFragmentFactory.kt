/*
 * Builds a map fragment bound to the application's shared map content, registering two trim-memory
 * keys first and setting ClearViewsCallback as its destroy-view callback.
 */
package o

import android.view.View
import androidx.fragment.app.Fragment

object MapFragmentFactory {

    fun create(fragment: Fragment, view: View): MapFragment {
        val mapContent = AppContext.getInstance().getMapContent()
        mapContent.getOnTrimMemoryListener().register("MAP_CURRENT_LOCATION_BASIC")
        mapContent.getOnTrimMemoryListener().register("MAP_CURRENT_LOCATION_EXTRA")
        val mapFragment = MapFragment.Companion.create(fragment, view, mapContent)
        mapFragment.setOnDestroyViewCallback(ClearViewsCallback(mapFragment))
        return mapFragment
    }
}
