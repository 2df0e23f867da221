/*
 * Tag list reply with a status, a base URL for icons, and the tags.
 */
package com.dradenia.android.wsLibrary.data.network.model

class ResponseTags {

    lateinit var status: StatusEntity
    var iconBaseUrl = ""
    var tags = arrayOf<WsTag>()
}
