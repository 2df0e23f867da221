package common

import android.view.View
import androidx.drawerlayout.widget.DrawerLayout
import com.dradenia.locus.features.mainActivity.components.MacBase
import o.DrawerActivity
import o.Geometry

/*
 * What [DrawerSpaceLayout] reads from the screen that holds the map: the activity with the side
 * drawer, its extra space views and the main screen components that change the free space.
 */

/** The screen with the side drawer whose layout holds the map and its space views. */
typealias DrawerHost = DrawerActivity

/** The drawer's layout, the whole area of the screen's content. */
val DrawerHost.drawerLayout: DrawerLayout
    get() = getDrawerLayout()

/** A screen that marks further areas taken by its own views (beside the four side spaces). */
interface InsetsProvider {
    val spaceViews: List<View>
}

/** The component's change of the free space: its [MacBase.adjustGeometry]. */
fun MacBase.modify(geometry: Geometry): Geometry = adjustGeometry(geometry)
