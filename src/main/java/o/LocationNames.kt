package o

import android.content.Context

/**
 * Names of the map at [point]: the grid data of the shown map there (see [GridDataReader]),
 * `null` if it has none.
 */
fun Context.getLocationNames(point: Location2): Array<String>? = AppContext.mapContent().namesAt(point)
