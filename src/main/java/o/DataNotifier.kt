package o

import org.greenrobot.eventbus.EventBus

/**
 * Tells the screens that the stored points changed.
 */
object DataNotifier {

    @JvmStatic
    fun notifyChanged() {
        EventBus.getDefault().post(DataEvents.DataChangeEvent(FolderRegistry.TYPE_POINTS, DataEvents.Action.UPDATE, -1L))
    }
}
