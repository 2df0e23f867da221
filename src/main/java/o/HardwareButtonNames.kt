package o

/**
 * On/off setting with a switch, under the name the expert settings use. (The object named
 * SwitchPreference in this package is a copy of a Compose shape table and stays out of the build.)
 */
typealias SwitchPreference = BooleanSetting

/** The hidden-class lookup, under the name some settings use. */
typealias ReflectionHelper = ClassLookup
