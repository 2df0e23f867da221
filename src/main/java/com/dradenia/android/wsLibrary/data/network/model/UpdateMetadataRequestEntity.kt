package com.dradenia.android.wsLibrary.data.network.model

/**
 * Model for metadata update request.
 */
data class UpdateMetadataRequestEntity(
    val url: String,
    val rating: Int,
    val tags: Array<String>
)
