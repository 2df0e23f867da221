package com.dradenia.locus.maps.services.library.entities

/**
 * Current long-term status.
 */
enum class WMServiceStatus {
    /**
     * A new ServiceEntity stays RED until a status is assigned.
     */
    GREEN,

    ORANGE,

    RED,
}
