package com.dradenia.android.wsLibrary.data.network.model

/**
 * Paging information of a search response.
 */
class PagingEntity {

    var offset = 0
    var limit = 0
    var total = 0

    override fun toString(): String {
        return "PagingEntity[offset=$offset, limit=$limit, total=$total]"
    }
}
