package com.dradenia.android.library.license.data.network.model

/**
 * Unregistration response body.
 *
 * @property responseStatus Response status from the server.
 */
data class UnregisterDeviceResponseEntity(
    val responseStatus: ResponseStatusEntity
)
