/*
 * Each call builds a new boolean switch setting, off by default.
 */
package o

internal object AltPressureEnabledItem : () -> SwitchPreference {

    override fun invoke() = create()

    fun create() = SwitchPreference("KEY_B_ALT_PRESSURE_ENABLED", false)
}
