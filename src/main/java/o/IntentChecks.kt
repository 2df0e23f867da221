package o

import android.content.Intent

/**
 * True when an installed app can handle this intent.
 */
fun Intent.isExistingApp(): Boolean = try {
    AppContext.context.packageManager.resolveActivity(this, 0) != null
} catch (e: Exception) {
    false
}
