package o

import android.app.AlertDialog
import android.content.Context
import android.content.Intent
import android.provider.Settings
import android.text.Editable
import android.text.TextWatcher
import com.dradenia.locus.core.R

/** The coordinates panel's base row is a list item view (icon, primary text, menu button). */
typealias CoordinatePanelView = ListItemView

/** The stored form of an object (see [SerializableBase.getAsBytes]). */
val SerializableBase.asBytes: ByteArray
    get() = getAsBytes()

/** Animations the panel plays (shake on invalid input). */
typealias Animations = AnimationHelper

/** State of the device's GPS. */
typealias GpsSource = LocationState

/** Colours of the panel's icons: the theme's icon colour. */
object ColorFetcher {
    fun getIconColor(): Int = ThemeColors.getIconColor()
}

/** Text watcher where only onTextChanged needs to be written. */
interface SimpleTextWatcher : TextWatcher {
    override fun beforeTextChanged(s: CharSequence, start: Int, count: Int, after: Int) {}
    override fun onTextChanged(s: CharSequence, start: Int, before: Int, count: Int) {}
    override fun afterTextChanged(s: Editable) {}
}

/** Icon of a point by its location source (10104 = GPS, the others a plain point). */
object LocationIcons {
    fun forSource(locSource: Int): Int =
        if (locSource == 10104) R.drawable.ic_get_location else R.drawable.ic_coordpanel_point
}

/**
 * Asks the user to switch GPS on (opens the location settings); the answer "don't ask again" is
 * kept under [key] in the app's default preferences.
 */
object GpsPrompt {
    fun askEnableGps(context: Context, onCancel: (() -> Unit)?, key: String) {
        val prefs = context.getSharedPreferences(context.packageName + "_preferences", Context.MODE_PRIVATE)
        if (prefs.getBoolean(key, false)) {
            return
        }
        AlertDialog.Builder(context)
            .setMessage(R.string.coordpanel_enable_gps)
            .setPositiveButton(android.R.string.ok) { _, _ ->
                context.startActivity(Intent(Settings.ACTION_LOCATION_SOURCE_SETTINGS))
            }
            .setNeutralButton(R.string.coordpanel_do_not_ask) { _, _ ->
                prefs.edit().putBoolean(key, true).apply()
                onCancel?.invoke()
            }
            .setNegativeButton(android.R.string.cancel) { _, _ -> onCancel?.invoke() }
            .show()
    }
}
