package common

import android.app.Application

/**
 * application must be assigned before first read, or Kotlin throws
 * UninitializedPropertyAccessException.
 */
object AppHolder {

    /** Application instance.  */
    lateinit var application: Application

    /** `true` once [application] is assigned. */
    fun isSet(): Boolean = ::application.isInitialized

    /** Altitude settings (pressure sensor, SRTM use, smoothing) that the altitude corrector reads. */
    @JvmField
    val settings: o.AltitudeSettings = o.AltitudeSettings

    /** This holder, for callers that reach it as an instance. */
    val instance: AppHolder
        get() = this

    /** Context of the application. */
    @JvmStatic
    fun getContext(): android.content.Context = application
}
