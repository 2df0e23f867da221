/*
 * Tag record of four strings (id, resource, icon and category), all starting empty.
 */
package com.dradenia.android.wsLibrary.data.network.model

class WsTag {

    var id = ""
    var resource = ""
    var icon = ""
    var category = ""
}
