package com.dradenia.locus.maps.services.library.entities

/**
 * Last service check result.
 */
enum class WMServiceCheck {
    /**
     * Holds only the latest check; the long-term view is WMServiceStatus.
     */
    ALIVE,

    DEAD,
}
