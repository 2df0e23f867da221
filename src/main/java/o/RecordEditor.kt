package o

import android.app.Activity
import android.database.sqlite.SQLiteDatabase
import android.view.View

/**
 * Opens and deletes stored points.
 */
object RecordEditor {

    /**
     * Opens [record] in the point screen, for editing when [edit] is set; [extra] is not used by
     * the screen.
     */
    @JvmStatic
    fun open(activity: Activity, record: ProfileRecord, edit: Boolean, extra: Any?) {
        if (edit) PointEditor.startEdit(activity, record, 0, "edit") else PointEditor.show(activity, record)
    }

    /**
     * Deletes [record] from [db] and from the track it belongs to, then calls [onDone] with the
     * view of the current screen.
     */
    @JvmStatic
    fun delete(db: SQLiteDatabase, record: ProfileRecord, onDone: (View) -> Unit) {
        db.delete("waypoints", "_id = ?", arrayOf(record.id.toString()))
        record.catalog?.waypoints?.remove(record)
        onDone(AppContext.activity().window.decorView)
    }
}
