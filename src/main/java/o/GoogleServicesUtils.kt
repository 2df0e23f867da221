package o

import android.content.Context
import com.google.android.gms.common.ConnectionResult
import com.google.android.gms.common.GoogleApiAvailability

/**
 * Google Play services on the device.
 */
object GoogleServicesUtils {

    /** These helpers, as callers reach them. */
    val instance: GoogleServicesUtils
        get() = this

    /**
     * `true` if Google Play services are installed and usable on the device.
     */
    @JvmStatic
    fun isAvailable(ctx: Context): Boolean = try {
        GoogleApiAvailability.getInstance().isGooglePlayServicesAvailable(ctx) == ConnectionResult.SUCCESS
    } catch (e: Exception) {
        false
    }
}
