/*
 * Content-type lookup for device rows; it indexes items, then returns null.
 */
package o

import app.SensorInfo

class ListItemsGetter(
    private val items: List<SensorInfo>
) : (Int) -> Any? {

    override fun invoke(item: Int): Any? {
        items[item]
        return null
    }
}
