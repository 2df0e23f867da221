package com.dradenia.android.library.store.data.network.model.response

import com.dradenia.android.library.store.data.network.model.dto.StatusEntityDto

/**
 * Answer of the store to a voucher code: the voucher (null when refused).
 */
class VoucherResponse {

    /** the voucher */
    var voucher: VoucherDto? = null

    /** server response state */
    lateinit var responseStatus: StatusEntityDto
}

/** A voucher: its [text] and the store [items] it gives. */
class VoucherDto {
    var text: String = ""
    var available: Boolean = false
    var items: Array<VoucherItemDto>? = null
}

/** A store item of a voucher. */
class VoucherItemDto {
    var id: Long = 0
    var name: String = ""
    var status: Int = 0
}
