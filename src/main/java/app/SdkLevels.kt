/*
 * Exposes Android API-level checks as Boolean flags, each computed once, when the object is first
 * initialized, by comparing Build.VERSION.SDK_INT with a Build.VERSION_CODES constant. Most flags
 * are at-least tests whose getters carry ChecksSdkIntAtLeast, so Android lint treats a guard on
 * the flag like a direct SDK_INT check. exactlyNougatMr1 is an equality test and has no such
 * annotation. versionName does not use the flags; it turns an API number into a readable release
 * string and falls back to an "API n" label for numbers it does not map.
 */
package app

import android.os.Build
import androidx.annotation.ChecksSdkIntAtLeast

/**
 * Methods provides availability for the Android API checks.
 */
object SdkLevels {


    // Android OREO
    @get:ChecksSdkIntAtLeast(Build.VERSION_CODES.O)
    val atLeastOreo: Boolean =
        Build.VERSION.SDK_INT >= Build.VERSION_CODES.O

    // Android PIE
    @get:ChecksSdkIntAtLeast(Build.VERSION_CODES.P)
    val atLeastPie: Boolean =
        Build.VERSION.SDK_INT >= Build.VERSION_CODES.P

    // Android Q
    @get:ChecksSdkIntAtLeast(Build.VERSION_CODES.Q)
    val atLeastQ: Boolean =
        Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q

    // Android R
    @get:ChecksSdkIntAtLeast(Build.VERSION_CODES.R)
    val atLeastR: Boolean =
        Build.VERSION.SDK_INT >= Build.VERSION_CODES.R

    // Android S
    @get:ChecksSdkIntAtLeast(Build.VERSION_CODES.S)
    val atLeastS: Boolean =
        Build.VERSION.SDK_INT >= Build.VERSION_CODES.S

    // Android S_V2
    @get:ChecksSdkIntAtLeast(Build.VERSION_CODES.S_V2)
    val atLeastSV2: Boolean =
        Build.VERSION.SDK_INT >= Build.VERSION_CODES.S_V2

    // Android TIRAMISU
    @get:ChecksSdkIntAtLeast(Build.VERSION_CODES.TIRAMISU)
    val atLeastTiramisu: Boolean =
        Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU

    /**
     * Readable Android version for given API level.
     */
    fun versionName(api: Int) = when (api) {
        // Levels below 17 are not listed and reach the else branch, so 16 yields "API 16".
        17 -> "4.2"
        18 -> "4.3"
        // Two API levels map to the same string here, so the result cannot tell 19 from 20.
        19, 20 -> "4.4"
        21 -> "5.0"
        22 -> "5.1"
        23 -> "6.0"
        24 -> "7.0"
        25 -> "7.1"
        26 -> "8.0"
        27 -> "8.1"
        28 -> "9.0"
        29 -> "10.0"
        30 -> "11.0"
        // 31 and 32 both return "12.0".
        31, 32 -> "12.0"
        33 -> "13.0"
        // 34 is the highest mapped level; 35 falls through and returns "API 35".
        34 -> "14.0"
        else -> "API $api"
    }

    // Android L MR1
    @get:ChecksSdkIntAtLeast(Build.VERSION_CODES.LOLLIPOP_MR1)
    val atLeastLollipopMr1: Boolean =
        Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP_MR1

    /**
     * Android Marshmallow
     */
    @get:ChecksSdkIntAtLeast(Build.VERSION_CODES.M)
    val atLeastMarshmallow: Boolean =
        Build.VERSION.SDK_INT >= Build.VERSION_CODES.M

    /**
     * Android Nougat
     */
    @get:ChecksSdkIntAtLeast(Build.VERSION_CODES.N)
    val atLeastNougat: Boolean =
        Build.VERSION.SDK_INT >= Build.VERSION_CODES.N

    /**
     * Exactly Android Nougat MR1
     */
    val exactlyNougatMr1: Boolean =
        Build.VERSION.SDK_INT == Build.VERSION_CODES.N_MR1


    /**
     * Android Nougat MR1
     */
    @get:ChecksSdkIntAtLeast(Build.VERSION_CODES.N_MR1)
    val atLeastNougatMr1: Boolean =
        Build.VERSION.SDK_INT >= Build.VERSION_CODES.N_MR1

    /**
     * Android OREO_MR1
     */
    @get:ChecksSdkIntAtLeast(Build.VERSION_CODES.O_MR1)
    val atLeastOreoMr1: Boolean =
        Build.VERSION.SDK_INT >= Build.VERSION_CODES.O_MR1
}
