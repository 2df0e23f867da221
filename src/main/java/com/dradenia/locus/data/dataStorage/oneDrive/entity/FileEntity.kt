/*
 * Mutable holder for a file's MIME type, set by field assignment.
 */
package com.dradenia.locus.data.dataStorage.oneDrive.entity

class FileEntity {

    var mimeType: String = ""
}
// CLASS END
