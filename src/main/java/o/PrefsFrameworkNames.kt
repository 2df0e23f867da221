package o

/** Whole-number setting with its own view, under the name some settings use. */
typealias IntPreferenceBase = IntSetting

/** Text setting with its own view, under the name some settings use. */
typealias StringPreferenceItem = StringSetting

/** Item that runs an action on click, under the name some settings use. */
typealias ClickPrefBase = ClickPreference

/** Activity that shows a settings screen, under the name the settings use. */
typealias SettingsActivity = BaseActivity

/** Short messages to the user (toasts), under the name some callers use. */
typealias MessageHelper = ErrorLogger

/** Activity that hosts a settings screen, under the name some settings use. */
typealias SettingsHost = BaseActivity
