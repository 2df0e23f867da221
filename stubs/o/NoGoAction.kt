/*
 * Stand-in for the no-go areas of the route engine (places a computed route avoids): nothing of
 * that engine is in this app's source (see RouteEngine.kt). Run from the navigation menu's "Add
 * no-go area" (NavigationMenuDialog): no area can be added; the request is logged.
 */
package o

import android.content.Context
import app.Logger4

object NoGoAction {

    fun run(context: Context) {
        Logger4.d("NoGoAction", "run(), the route engine takes no no-go areas")
    }
}
