/*
 * Holds a server reply that carries one voucher's detail together with a response status. The
 * detail is null until it is assigned, and the status must be assigned before it is read.
 */
package com.dradenia.android.library.store.data.network.model.response

import com.dradenia.android.library.store.data.network.model.dto.StatusEntityDto
import com.dradenia.android.library.store.data.network.model.dto.product.VoucherDetailDto

/**
 * A no-argument holder that is populated through its mutable fields.
 */
class VoucherDetailResponse {

    /** voucher detail */
    var voucherDetail: VoucherDetailDto? = null

    /** server response state */
    lateinit var responseStatus: StatusEntityDto

    /**
     * The detail is rendered through its own toString, or as "null" when it is missing; reading an
     * unset status throws.
     */
    override fun toString(): String {
        return "VoucherDetailResponse[" +
                "voucherDetail: $voucherDetail, " +
                "responseStatus: $responseStatus" +
                "]"
    }
}
