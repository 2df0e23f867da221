/*
 * Creates on first use the integer SRTM altitude data setting, default 0.
 */
package o

val AltSrtmDataPreference by lazy {
    IntSettingBase(
            "KEY_I_ALT_SRTM_DATA",
            0
    )
}
