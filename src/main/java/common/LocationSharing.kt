package common

import android.content.Context
import android.content.Intent
import java.util.Locale

/**
 * Sharing of a location with other apps.
 */
object LocationSharing {

    /**
     * Offer the location [latitude], [longitude] named [name] to the apps that take shared text:
     * the name, the coordinates and a geo link to them.
     */
    fun shareLocation(context: Context, name: CharSequence, latitude: Double, longitude: Double) {
        val coordinates = String.format(Locale.US, "%.6f, %.6f", latitude, longitude)
        val geo = String.format(Locale.US, "geo:%.6f,%.6f", latitude, longitude)
        val intent = Intent(Intent.ACTION_SEND).apply {
            type = "text/plain"
            putExtra(Intent.EXTRA_SUBJECT, name.toString())
            putExtra(Intent.EXTRA_TEXT, "$name\n$coordinates\n$geo")
        }
        val chooser = Intent.createChooser(intent, name)
        if (context !is android.app.Activity) {
            chooser.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
        }
        context.startActivity(chooser)
    }
}
