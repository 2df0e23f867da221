/*
 * Holds private id key strings for points, folders and tags, and a Kind enum that pairs each
 * element kind with a one-letter code.
 */
package o

object PreviewKeys {
    private val POINTS_ID: String = "Points_id"
    private val FOLDERS_ROOT_ID: String = "FoldersRoot_id"
    private val FOLDERS_SUB_ID: String = "FoldersSub_id"
    private val TAG_KEYS_ID: String = "TagKeys_id"
    private val TAG_VALUES_ID: String = "TagValues_id"

    enum class Kind(val code: String) {
        UNKNOWN("U"),
        POIS("P"),
        WAYS("W"),
        RELATION("R");
    }
}
