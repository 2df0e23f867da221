/*
 * Holds a server reply that lists loCoins items together with a response status. The items array
 * starts as null, and both fields are set by assignment after construction.
 */
package com.dradenia.android.library.store.data.network.model.response

import com.dradenia.android.library.store.data.network.model.dto.StatusEntityDto
import com.dradenia.android.library.store.data.network.model.dto.product.InAppLoCoinItemDto

/**
 * A no-argument holder whose state comes only from its mutable fields.
 */
class InAppLoCoinsItemsResponse {

    /** list of loCoins products */
    var items: Array<InAppLoCoinItemDto>? = null

    /** server response state */
    lateinit var responseStatus: StatusEntityDto

    /**
     * The array goes through joinToString because an array's own toString shows only its type and
     * hash. A null array prints "null", and an unset status throws.
     */
    override fun toString(): String {
        return "InAppLoCoinsItemsEntity[" +
                "items: ${items?.joinToString()}, " +
                "responseStatus: $responseStatus" +
                "]"
    }
}
