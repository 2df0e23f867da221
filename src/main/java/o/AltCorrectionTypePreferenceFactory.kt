/*
 * Creates on first use the integer altitude correction type setting, default 1.
 */
package o

val AltCorrectionTypePreference by lazy {
    IntSettingBase(
            "KEY_I_ALT_CORRECTION_TYPE",
            1
    )
}
