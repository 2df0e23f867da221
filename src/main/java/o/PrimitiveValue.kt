/*
 * Builds the weather main-menu item and passes it to a caller-supplied listener along with a fixed
 * numeric key. Choosing the item opens the weather screen.
 */
package o

import android.os.Bundle
import android.view.View
import com.dradenia.android.library.weather.R
import com.dradenia.locus.features.weather.WeatherScreen

object PrimitiveValue {
    /**
     * Write a weather category.
     *
     * @param `fun`     listener
     */
    fun write(`fun`: Function2<Long, MainMenuItem, Unit>) {
        MainMenuItem(
            "weather_service",
            R.string.weather, R.string.weather_desc,
            object : MainMenuItem.ActionHandler {
                override fun onAction(actionContext: CoreActivity, view: View?, menuItemType: UiAction, savedInstanceState: Bundle?) {
                    // the weather screen of the place in the map's centre
                    WeatherScreen.start(actionContext)
                }
            }).let {
            it.setIcon(R.drawable.ic_weather)
            it.setMode(MainMenuItem.Mode.NONE)
            // The listener gets the item only after its icon and mode are set, with 10028 as the
            // first argument.
            `fun`.invoke(10028L, it)
        }
    }
}
