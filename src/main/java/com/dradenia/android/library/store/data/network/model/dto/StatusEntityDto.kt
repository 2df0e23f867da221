package com.dradenia.android.library.store.data.network.model.dto

/**
 * Status part of every store server response. This data class is automatically serialized
 * from JSON to object.
 */
class StatusEntityDto {

    /** response status code */
    var code: Int = 0
    /** server message */
    var message: String = ""

    /**
     * Check if the server answered the request successfully.
     */
    fun isSuccess(): Boolean {
        return code == CODE_SUCCESS
    }

    override fun toString(): String {
        return "StatusEntityDto [code: $code, message: $message]"
    }

    companion object {

        /** status code of the store server for a successful request */
        const val CODE_SUCCESS = 20001
    }
}
