/*
 * Metadata reply with a status plus an optional service and user data, each null until filled.
 */
package com.dradenia.android.wsLibrary.data.network.model

class GetMetadataResponseEntity {

    lateinit var status: StatusEntity
    var service: ServiceEntity? = null
    var user: UserEntity? = null

    override fun toString(): String {
        return "SearchResponseEntity [status: $status, service: $service, user: $user]"
    }
}
