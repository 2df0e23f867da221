package o

import android.os.Build

/** What the running Android version offers. */
object SdkFeatures {

    /** OnNmeaMessageListener exists from Android 7.0 (API 24). */
    val hasNmeaMessageListener: Boolean
        get() = Build.VERSION.SDK_INT >= Build.VERSION_CODES.N
}
