package o

/** Decimal-number setting, under the name the preference registry uses. */
typealias PrefFloat = FloatSettingBase

/** Colour setting, under the name the preference registry uses. */
typealias PrefColor = ColorSetting

/** Any stored setting, under the name the preference registry uses. */
typealias PrefBase<T> = StoredPreference<T>

/** Stored value of a list setting as a number (0 if it is not one). */
fun ListPreferenceBase.getIntValue(): Int = valueAsInt()

/** Stored value of a list setting as a number (0 if it is not one). */
fun ListPreferenceBase.intValue(): Int = valueAsInt()
