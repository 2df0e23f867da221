/*
 * Builds TwoStatePreference.SavedState values from four SeekBarPreference slots, converting
 * numbers through PreferenceScreen (read for Float, write for Int). of puts one value in all four
 * slots; fromFloats converts each slot separately.
 */
package o

object SwitchPreference {
    /**
     * Built once from write(50) when the object is first used, so read returns this same instance
     * on every call.
     */
    private val cached: TwoStatePreference.SavedState = write(50)

    fun read(): TwoStatePreference.SavedState {
        return cached
    }

    fun of(preference: SeekBarPreference): TwoStatePreference.SavedState {
        return TwoStatePreference.SavedState(
            preference,
            preference,
            preference,
            preference
        )
    }

    fun write(f: Float): TwoStatePreference.SavedState {
        return of(PreferenceScreen.read(f))
    }

    fun write(i: Int): TwoStatePreference.SavedState {
        return of(PreferenceScreen.write(i))
    }

    fun fromFloats(f: Float, f2: Float, f3: Float, f4: Float): TwoStatePreference.SavedState {
        return TwoStatePreference.SavedState(
            PreferenceScreen.read(f),
            PreferenceScreen.read(f2),
            PreferenceScreen.read(f3),
            PreferenceScreen.read(f4)
        )
    }
}
