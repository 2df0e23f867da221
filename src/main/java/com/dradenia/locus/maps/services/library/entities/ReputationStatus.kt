package com.dradenia.locus.maps.services.library.entities

/**
 * Direction in which a reputation point was counted.
 */
enum class ReputationStatus {

    /**
     * Points earned positively.
     */
    POSITIVE,

    /**
     * Score earned as neutral.
     */
    NEUTRAL,

    /**
     * Points earned negatively.
     */
    NEGATIVE,
}
