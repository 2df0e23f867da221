/*
 * Request to share a service by type and URL; it starts as WMS with an empty URL.
 */
package com.dradenia.android.wsLibrary.data.network.model

class ShareServiceRequestEntity {

    var type = ServiceTypeEntity.WMS
    var url = ""

    override fun toString(): String {
        return ("RequestShareServiceEntity(" +
                "type=$type" +
                ", url='$url'" +
                ")")
    }
}
