package o

import android.app.Activity
import org.greenrobot.eventbus.EventBus

/**
 * Panels of the sensors shown by the app's screens.
 */
object PanelHelper {

    /**
     * Tell the screens that the panel of [sensor] shown by [activity] was closed
     * ([SensorEvent.Closed] on the event bus).
     */
    fun notifyClosed(activity: Activity, sensor: SensorItem) {
        app.Logger4.d("PanelHelper", "notifyClosed($activity, $sensor)")
        EventBus.getDefault().post(SensorEvent.Closed(sensor))
    }
}
