/*
 * Carries a search reply: status, paging data and the found services. status and paging are
 * lateinit and throw if read before being set; services defaults to an empty list.
 */
package com.dradenia.locus.maps.services.library.entities

import com.dradenia.android.wsLibrary.data.network.model.PagingEntity
import java.util.ArrayList

class ResponseSearchEntity {

    lateinit var status: StatusEntity

    lateinit var paging: PagingEntity

    var services: List<ServiceEntity> = ArrayList()

    override fun toString() =
            "SearchResponseEntity(" +
                    "status=$status" +
                    ", paging=$paging" +
                    ", services=$services" +
                    ")"
}
