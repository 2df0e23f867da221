/*
 * Mutable holder for an upload session's URL, expiry text and optional expected ranges.
 */
package com.dradenia.locus.data.dataStorage.oneDrive.entity

class UploadSessionEntity {

    var uploadUrl: String = ""

    var expirationDateTime: String = ""

    var nextExpectedRanges: Array<String>? = null
}
// CLASS END
