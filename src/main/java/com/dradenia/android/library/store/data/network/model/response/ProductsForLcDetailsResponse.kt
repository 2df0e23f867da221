/*
 * Holds a server reply that lists premium products offered for loCoins, with their details,
 * together with a response status. The list stays null until it is assigned, and the lateinit
 * status must be set before any read.
 */
package com.dradenia.android.library.store.data.network.model.response

import com.dradenia.android.library.store.data.network.model.dto.StatusEntityDto
import com.dradenia.android.library.store.data.network.model.dto.product.PremiumProductForLcDetailDto

/**
 * A no-argument holder that is populated by assigning to its fields.
 */
class ProductsForLcDetailsResponse {

    /** list of loCoins products */
    var loCoinProducts: List<PremiumProductForLcDetailDto>? = null

    /** server response state */
    lateinit var responseStatus: StatusEntityDto

    /**
     * The list prints through List's own bracketed toString, or as "null" when it is missing. The
     * unset lateinit status throws.
     */
    override fun toString(): String {
        return "ProductsForLoCoinsDetailsResponse[" +
                "loCoinProducts: $loCoinProducts, " +
                "responseStatus: $responseStatus" +
                "]"
    }
}
