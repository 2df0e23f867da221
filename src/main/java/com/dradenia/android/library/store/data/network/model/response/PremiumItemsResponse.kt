/*
 * Holds a server reply that lists premium items together with a response status. The array is null
 * until it is assigned, and the status needs an assignment before use.
 */
package com.dradenia.android.library.store.data.network.model.response

import com.dradenia.android.library.store.data.network.model.dto.StatusEntityDto
import com.dradenia.android.library.store.data.network.model.dto.product.PremiumItemDto

/**
 * A no-argument holder that is filled through its mutable fields.
 */
class PremiumItemsResponse {

    /** list of premium items */
    var items: Array<PremiumItemDto>? = null

    /** server response state */
    lateinit var responseStatus: StatusEntityDto

    /**
     * The items array is joined element by element because an array's own toString shows only its
     * type and hash. Reading an unset status throws here.
     */
    override fun toString(): String {
        return "PremiumItemEntity[" +
                "items: ${items?.joinToString()}, " +
                "responseStatus: $responseStatus" +
                "]"
    }
}
