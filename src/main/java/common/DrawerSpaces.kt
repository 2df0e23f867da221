package common

import android.view.View
import android.view.ViewGroup
import com.dradenia.locus.features.mainActivity.components.MacBase
import o.BaseActivity
import o.DrawerActivity
import o.Geometry

/*
 * What [DrawerSpaceLayout] reads from the screen that holds the map: the activity (with or without
 * a side drawer), its extra space views and the main screen components that change the free space.
 */

/** The screen whose layout holds the map and its space views. */
typealias DrawerHost = BaseActivity

/** The whole area of the screen's content: the drawer's layout where the screen has a drawer. */
val DrawerHost.drawerLayout: ViewGroup
    get() = (this as? DrawerActivity)?.getDrawerLayout()
        ?: findViewById(android.R.id.content)

/** A screen that marks further areas taken by its own views (beside the four side spaces). */
interface InsetsProvider {
    val spaceViews: List<View>
}

/** The component's change of the free space: its [MacBase.adjustGeometry]. */
fun MacBase.modify(geometry: Geometry): Geometry = adjustGeometry(geometry)
