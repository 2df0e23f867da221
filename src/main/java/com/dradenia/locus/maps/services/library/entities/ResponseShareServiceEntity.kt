/*
 * Carries only the status of a share reply; status is lateinit until assigned.
 */
package com.dradenia.locus.maps.services.library.entities

class ResponseShareServiceEntity {

    lateinit var status: StatusEntity

    override fun toString() =
            "ResponseShareServiceEntity(" +
                    "status=$status" +
                    ")"
}
