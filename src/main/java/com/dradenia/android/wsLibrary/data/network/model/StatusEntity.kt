/*
 * Reply status, which is FAILURE with an empty errorCode until set otherwise.
 */
package com.dradenia.android.wsLibrary.data.network.model

class StatusEntity {

    var state = State.FAILURE
    var errorCode = ""

    override fun toString(): String {
        return "StatusEntity[state=$state, errorCode=$errorCode]"
    }
}
