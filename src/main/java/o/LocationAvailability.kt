/*
 * Reports the platform release and SDK extension levels, with the extension fields computed once
 * when the object is first used.
 */
package o

import android.os.Build
import android.os.ext.SdkExtensions
import java.util.Locale

object LocationAvailability {
    private const val VERSION_CODE_FOR_ACTUAL_RELEASE = "REL"
    @JvmField
    val extension30: Int
    @JvmField
    val extension31: Int
    @JvmField
    val extension33: Int
    @JvmField
    val extensionAdServices: Int

    @JvmStatic
    fun isNewerCodename(
        baseOS: String,
        deviceOS: String
    ): Boolean {
        // A release build reports REL as its codename, so it never counts as a newer preview;
        // otherwise codenames are compared case-insensitively and alphabetically, e.g.
        // UPSIDEDOWNCAKE against TIRAMISU gives true.
        if (VERSION_CODE_FOR_ACTUAL_RELEASE == deviceOS) {
            return false
        }
        val baseOSUpper = baseOS.uppercase(Locale.ROOT)
        val deviceOSUpper = deviceOS.uppercase(Locale.ROOT)

        return deviceOSUpper.compareTo(baseOSUpper) >= 0
    }

    @JvmStatic
    val isTiramisuOrLater: Boolean
        get() {
            // Levels from S_V2 up to below TIRAMISU count only when the preview codename sorts at
            // or after Tiramisu.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
                return true
            }
            return if (Build.VERSION.SDK_INT < Build.VERSION_CODES.S_V2) {
                false
            } else isNewerCodename("Tiramisu", Build.VERSION.CODENAME)
        }

    init {
        // SdkExtensions.getExtensionVersion exists only from API level R, so each extension field
        // stays 0 on older devices.
        extension30 = if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.R) {
            SdkHelper.extensionVersion(Build.VERSION_CODES.R)
        } else {
            0
        }
        extension31 =
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.R) {
                SdkHelper.extensionVersion(Build.VERSION_CODES.S)
            } else {
                0
            }
        extension33 =
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.R) {
                SdkHelper.extensionVersion(Build.VERSION_CODES.TIRAMISU)
            } else {
                0
            }
        extensionAdServices =
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.R) {
                SdkHelper.extensionVersion(SdkExtensions.AD_SERVICES)
            } else {
                0
            }
    }

    private object SdkHelper {
        fun extensionVersion(extension: Int): Int {
            return SdkExtensions.getExtensionVersion(extension)
        }
    }
}
