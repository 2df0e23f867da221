/*
 * Each call builds a new float setting with a 0.0 default.
 */
package o

internal object AltPressureP0ManualItem : () -> FloatPreference {

    override fun invoke() = create()

    fun create() = FloatPreference("KEY_F_ALT_PRESSURE_P0_MANUAL", 0.0f)
}
