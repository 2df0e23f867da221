/*
 * Makes a BatteryLevel filter with the bicycle_battery string resource, and required defaults to
 * true.
 */
package o

import app.BatteryLevel as Filter
import com.dradenia.android.sensors.R

class StackFilter(required: Boolean = true) : Filter(
        R.string.bicycle_battery,
        required
)
