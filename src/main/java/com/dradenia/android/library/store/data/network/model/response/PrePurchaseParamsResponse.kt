/*
 * Holds a server reply that carries one set of pre-purchase parameters together with a response
 * status. The parameters default to null, and the lateinit status has no value until something
 * assigns it.
 */
package com.dradenia.android.library.store.data.network.model.response

import com.dradenia.android.library.store.data.network.model.dto.StatusEntityDto
import com.dradenia.android.library.store.data.network.model.dto.purchase.PrePurchaseResultParamsDto

/**
 * A no-argument holder whose two fields are written after construction.
 */
class PrePurchaseParamsResponse {

    /** Prepurchase parameters */
    var prePurchaseResultParams: PrePurchaseResultParamsDto? = null

    /** server response state */
    lateinit var responseStatus: StatusEntityDto

    /**
     * This string-template call relies on the parameter object's own toString. It prints "null"
     * when that object is absent and throws if the status was never assigned.
     */
    override fun toString(): String {
        return "PremiumItemEntity[" +
                "prePurchaseResultParams: $prePurchaseResultParams, " +
                "responseStatus: $responseStatus" +
                "]"
    }
}
