package o

/*
 * Rows of a settings list that hold no setting, as PreferenceDefinitions gives them out
 * (separator(), group(), footer()). Nothing in the build reads more of them than the objects.
 */

/** A separating line between two settings. */
class PreferenceSeparator

/** The heading of a group of settings. */
class PreferenceGroup

/** The closing row under the last setting. */
class PreferenceFooter
