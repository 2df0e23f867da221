package com.dradenia.android.wsLibrary.data.network.model

/**
 * Model for metadata request.
 */
data class GetMetadataRequestEntity(
    val url: String
)
