/*
 * Search reply with a status, paging and services; toString reads both lateinit fields, so they
 * must be set first.
 */
package com.dradenia.android.wsLibrary.data.network.model

class SearchResponseEntity {

    lateinit var status: StatusEntity
    lateinit var paging: PagingEntity
    var services: List<ServiceEntity> = ArrayList()

    override fun toString(): String {
        return "SearchResponseEntity[status=$status, paging=$paging, services=$services]"
    }
}
