package com.dradenia.locus.data.directions.sources

import o.ResourceUtils

/**
 * Class representing settings for one compute type (profile).
 */
data class ComputeType(

    val id: Int,

    val referenceType: Int = id,

    val title: String,

    val image: String,

    val profileBrf: String = ""

) {

    /** Image resource id. */
    @Transient
    val imageRes = ResourceUtils.imageResId(image)

    /**
     * Check if current compute type represents no type.
     */
    fun isNoType(): Boolean {
        return id == 100
    }

    /**
     * Check if current compute type represents internal profile.
     */
    fun isInternal(): Boolean {
        // Id 100 itself counts as internal, so the no-type entry is also internal; any id above
        // 100 is not.
        return id <= 100
    }
}
// CLASS END
