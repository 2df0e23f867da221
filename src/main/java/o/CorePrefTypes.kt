package o

/** An on/off setting of the core settings ([CorePreferences]). */
typealias BasePref = BooleanPreference

/** A setting chosen from a list, of the core settings ([CorePreferences]). */
typealias ListPref = ListPreference
