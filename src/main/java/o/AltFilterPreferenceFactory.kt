/*
 * Creates on first use the integer altitude filter setting, default value 1.
 */
package o

val AltFilterPreference by lazy {
    IntSettingBase(
            "KEY_I_ALT_FILTER",
            1
    )
}
