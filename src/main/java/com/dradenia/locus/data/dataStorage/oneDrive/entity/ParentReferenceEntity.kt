/*
 * Mutable holder for a parent item's path and id, both non-null strings.
 */
package com.dradenia.locus.data.dataStorage.oneDrive.entity

class ParentReferenceEntity {

    var path: String = ""

    var id: String = ""
}
// CLASS END
