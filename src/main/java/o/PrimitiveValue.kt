package o

import android.os.Bundle
import android.view.View
import com.dradenia.android.library.weather.R

object PrimitiveValue {
    /**
     * Write a weather category.
     *
     * @param `fun`     listener
     */
    fun write(`fun`: Function2<Long, WeatherItem, Unit>) {
        WeatherItem(
            "weather_service",
            R.string.weather, R.string.weather_desc,
            object : WeatherItem.Listener {
                override fun write(actionContext: ActionContext, view: View?, menuItemType: ButtonType, savedInstanceState: Bundle?) {
                    val inlineList = PrimitiveInlineList()
                    inlineList.setBundle(savedInstanceState)
                    // The context is cast to Dismissable; a context that does not implement it
                    // throws ClassCastException here.
                    inlineList.read(actionContext as Dismissable)
                }
            }).let {
            it.read(R.drawable.ic_weather)
            it.setMode(WeatherItem.Mode.NONE)
            // The item reaches the callback only after its icon and mode are set, paired with the
            // fixed ID 10028.
            `fun`.invoke(10028L, it)
        }
    }
}
