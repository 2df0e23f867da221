/*
 * Creates on first use the integer pressure altitude type setting, default 0.
 */
package o

val AltPressureTypePreference by lazy {
    IntSettingBase(
            "KEY_I_ALT_PRESSURE_TYPE",
            0
    )
}
