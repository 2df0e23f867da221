/*
 * Enumerates six network conditions, from NOT_REQUIRED to TEMPORARILY_UNMETERED.
 */
package app

enum class NetworkRequirement {

    NOT_REQUIRED,
    CONNECTED,
    UNMETERED,
    NOT_ROAMING,
    METERED,
    TEMPORARILY_UNMETERED
}
