package o

/**
 * On/off setting with a switch, under the name the expert settings use. (The object named
 * SwitchPreference in this package is a copy of a Compose shape table and stays out of the build.)
 */
typealias SwitchPreference = BooleanSetting

/** The hidden-class lookup, under the name some settings use. */
typealias ReflectionHelper = ClassLookup

/** Decimal-number setting, under the name some expert settings use. */
typealias FloatPreference = FloatSettingBase

/** Decimal-number setting of the air pressure at a reference altitude, as the expert settings name it. */
typealias AltitudePressure = FloatSettingBase

/** Setting chosen from a list (entries given by getEntries/getEntryValues), as some settings name it. */
typealias ChoicePreference = ListPrefBase
