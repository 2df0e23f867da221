/*
 * Reply holding only a status, which must be assigned before it or toString is read.
 */
package com.dradenia.android.wsLibrary.data.network.model

class BasicResponseEntity {

    lateinit var status: StatusEntity

    override fun toString(): String {
        return ("ResponseShareServiceEntity(" +
                "status=$status" +
                ")")
    }
}
