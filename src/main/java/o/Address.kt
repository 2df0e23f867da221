package o

import android.app.Activity
import android.location.Geocoder
import androidx.appcompat.app.AlertDialog
import java.io.File

/** Where the older versions kept the shared location sources (read once by [Location.loadSources]). */
class Address private constructor() {

    fun path(): File = File(AppStorage.getRootDir(), "data/config/loc_sources.lb")

    /**
     * Searches the address text of [request] (Android's geocoder, in the background) and guides to
     * the place found; a message tells when none is found.
     */
    fun read(activity: Activity, request: ActionRequests.Request) {
        val text = request.text ?: return
        Thread {
            val found = try {
                @Suppress("DEPRECATION")
                Geocoder(activity).getFromLocationName(text, 1)?.firstOrNull()
            } catch (e: Exception) {
                null
            }
            activity.runOnUiThread {
                if (found == null) {
                    Contact.toast("E: $text")
                } else {
                    Guidance.startToPoint(Track(text, TrackPoint(found.latitude, found.longitude)), activity, false)
                }
            }
        }.start()
    }

    /** Hears of the location picked by [write]. */
    interface Callback {
        fun onLocationPicked(p: Track)
        fun onCancel()
    }

    companion object {
        val instance = Address()

        @JvmField
        val INSTANCE = instance

        /**
         * Lets the user pick a location under [title]: the centre of the main map is taken when
         * the dialog is confirmed, [callback] hears of it or of the cancel.
         */
        @JvmStatic
        fun write(host: Activity, title: String, icon: Int, showSearch: Boolean, callback: Callback) {
            AlertDialog.Builder(host)
                .setTitle(title)
                .setPositiveButton(android.R.string.ok) { _, _ ->
                    callback.onLocationPicked(Track(title, TrackPoint(AppContext.mapContent().getCenter())))
                }
                .setNegativeButton(android.R.string.cancel) { _, _ -> callback.onCancel() }
                .setOnCancelListener { callback.onCancel() }
                .show()
        }
    }
}
