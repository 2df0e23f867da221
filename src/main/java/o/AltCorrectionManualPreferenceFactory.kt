/*
 * Lazily creates the float setting for manual altitude correction, defaulting to zero.
 */
package o

val AltCorrectionManualPreference by lazy {
    FloatSettingBase(
            "KEY_F_ALT_CORRECTION_MANUAL",
            0f
    )
}
