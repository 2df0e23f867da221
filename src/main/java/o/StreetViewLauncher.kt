package o

import android.content.Intent
import android.graphics.drawable.Drawable
import android.net.Uri
import com.dradenia.android.library.core.gui.popupMenu.PopupMenuEx as Attribute
import o.IntentHelper.getIntentIcon
import o.IntentHelper.getIntentLabel

/**
 * Helper class for launching Street View in GMaps.
 *
 */
class StreetViewLauncher {

    companion object Launcher {
        /**
         * Add an action that launches Street View in GMaps for a given position.
         *
         * @param context activity used to start Street View
         * @param menu container where the action is added
         * @param position position to display
         */
        fun launchStreetView(context: HostActivity, menu: Attribute, position: ProfileRecord) {
            // check Street View availability in GMaps
            val lat = DisplayFormatter.formatFixed(position.location.latitude, 1, 6)
            val lon = DisplayFormatter.formatFixed(position.location.longitude, 1, 6)
            val uri = Uri.parse("google.streetview:cbll=$lat,$lon")

            val intent = Intent(Intent.ACTION_VIEW, uri)
            // Pinning the package limits both the availability check and the launch to Google
            // Maps.
            intent.setPackage("com.google.android.apps.maps")

            // Without Google Maps able to handle this intent, no action is added, so the menu
            // never offers an entry that cannot start.
            if (!IntentHelper.canHandle(context, intent)) {
                return
            }

            // prepare string and drawable for a new action
            var strAction: CharSequence = "Street View"
            var drwAction: Drawable? = getIntentIcon(intent)
            // Label and icon default to the Maps intent. If the Street View app has a launch
            // intent, its label replaces the text, and its icon replaces the drawable only when it
            // is non-null. The action still starts Maps.
            IntentHelper.getIntentMain("com.google.android.street")?.let {
                // if Street View app is installed, use its values
                strAction = getIntentLabel(it)
                getIntentIcon(it)?.let { appDrawable ->
                    drwAction = appDrawable
                }
            }

            // prepare action for compass menu
            menu.addItem(1307L,
                    strAction, null) { _ ->
                context.startActivity(intent)
                true
            }.icon = drwAction
        }
    }
}
