/*
 * Holds the service type and URL sent when sharing a map service; type starts as WMS and url as
 * empty.
 */
package com.dradenia.locus.maps.services.library.entities

import com.dradenia.locus.maps.services.Type

class RequestShareServiceEntity {

    var type: Type = Type.WMS

    var url: String = ""

    override fun toString() =
            "RequestShareServiceEntity(" +
                    "type=$type" +
                    ", url='$url'" +
                    ")"
}
