package o

/** On/off setting, under the name some callers use. */
typealias BoolSetting = BooleanSetting

/** Whole-number setting, under the name some callers use. */
typealias IntSettingBase = IntSetting

/** Setting chosen from a list, under the name some callers use. */
typealias ListSettingBase = ListPreferenceBase

/** On/off setting, under the name the preference registry uses. */
typealias PrefBoolean = BooleanPreferenceBase

/** Setting chosen from a list, under the name the preference registry uses. */
typealias PrefList = ListPreferenceBase

/** Whole-number setting, under the name the preference registry uses. */
typealias PrefInt = IntSetting

/** On/off setting, under the name some settings use. */
typealias BooleanPrefBase = BooleanPreferenceBase

/** Colour setting (ARGB), under the name some settings use. */
typealias IntColorPreferenceBase = ColorSetting

/** Item that runs an action on click, under the name the preference registry uses. */
typealias PrefAction = ClickPreference

/** On/off setting without a title, under the name some settings use. */
typealias BooleanSettingBase = BooleanSetting

/** The hidden-class lookup, under the name some settings use. */
typealias ClassTable = HiddenClasses

/** Boolean resource of this ID (a default value of a setting). */
fun Int.getBoolean(): Boolean = ResourceUtils.getBoolean(this)

/** Setting chosen from a list (entries given by getEntries/getEntryValues), as some settings name it. */
typealias ListSetting = ListPrefBase

/** On/off setting, under the name some settings use. */
typealias SwitchPreferenceItem = BooleanSetting

/** String resource of this ID (a key of a setting). */
fun Int.getString(): String = ResourceUtils.getString(this)

/** Text setting edited in a text field (a value with limits), under the name some settings use. */
typealias PreferenceItem = StringSetting
