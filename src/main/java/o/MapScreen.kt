package o

import android.app.Activity
import android.content.Intent

/**
 * The main map screen of the app.
 */
object MapScreen {

    /**
     * Brings the main map screen to the front from [activity]; nothing happens when there is no
     * main screen or [activity] is the main screen itself.
     */
    @JvmStatic
    fun show(activity: Activity?) {
        activity ?: return
        val main = ActivityProvider.getMainActivity() ?: return
        if (main === activity) {
            return
        }
        val intent = Intent(activity, main.javaClass)
        intent.addFlags(Intent.FLAG_ACTIVITY_REORDER_TO_FRONT)
        activity.startActivity(intent)
    }

    /**
     * The view that shows a map's content as this screen: its popups (labels of map items at
     * their locations) and its controls. The view sets itself on its content
     * ([MapContent.setMapScreen]).
     */
    interface Host {

        /** Shows the popups of the map. */
        fun getPopupManager(): PopupManager

        /** Hides the popups shown on the map. */
        fun closePopups()

        /** Updates the map's controls after its content changed. */
        fun updateControls()
    }

    /** Shows popups on the map. */
    fun interface PopupManager {

        /** Shows the popup [item] at [location] of the map. */
        fun show(item: Any, location: Location2)
    }
}
