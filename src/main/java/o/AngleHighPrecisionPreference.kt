package o

/**
 * This preference is used for controlling displaying of angle values in DisplayFormatter. It
 * can be used ro show angle values in better precision.
 */
class AngleHighPrecisionPreference(
        titleId: Int,
        summaryId: Int,
        key: String,
        defaultValue: Boolean): BooleanPreferenceBase(
        titleId,
        summaryId,
        key,
        defaultValue) {

    /**
     * Pushes the new stored value into DisplayFormatter settings, so formatted angles use the new
     * precision.
     */
    override fun onChanged() {
        DisplayFormatter.settings().setAngleHighPrecision(resolveValue())
    }
}
