package o

import android.database.sqlite.SQLiteDatabase
import kotlin.jvm.internal.Ref

internal class FolderDeleteAction(
        private val counter: Ref.IntRef,
        private val folderId: Long
) : (SQLiteDatabase) -> Unit {
    /**
     * Sums the rows removed: trackpoints, attached data, and one for the track row. Child rows are
     * deleted before the track itself.
     */
    override fun invoke(database: SQLiteDatabase) {
        // delete all trackpoints of the track
        counter.element += DbUtils.deleteRows(database, "locations", "parent_id==$folderId")

        // delete attached track data
        counter.element += InstanceFactory.ValueInstance.instance.database().deleteTrackData(folderId).toInt()

        // now delete track itself
        if (DbUtils.deleteRows(database, "tracks", "_id==$folderId") > 0) {
            counter.element++
        }
    }
}
