/*
 * Per-user rating and tags in metadata replies, which start as zero and empty.
 */
package com.dradenia.android.wsLibrary.data.network.model

class UserEntity {

    var rating = 0
    var tags = arrayOf<String>()
}
