package o

import android.app.Activity
import com.dradenia.locus.core.R

/**
 * What the export screen ([ExportActivity]) exports: stored points or tracks, by their IDs
 * ([items]), under a [name]. Its [type] is 1 for the points of a folder, 2 for one track, 3 for the
 * tracks of a folder and 5 for the tracks of an [ExportSource].
 */
class ExportJob private constructor(
    private val type: Int,
    private val trackIds: List<Long>,
    private var name: CharSequence
) {

    /** How the export was asked for: the [mode] of the folder action that started it. */
    class Settings(val mode: FolderActions.Mode = FolderActions.Mode.DEFAULT)

    private var settings: Settings? = null

    fun setSettings(settings: Settings) {
        this.settings = settings
    }

    /** IDs of the exported tracks (of the points for type 1). */
    fun items(): List<Long> = trackIds

    /** Name of the export: of the track, folder or source exported. */
    fun name(): CharSequence = name

    fun setName(name: String) {
        this.name = name
    }

    fun type(): Int = type

    /** Number of exported tracks. */
    fun count(): Int = trackIds.size

    /** Time the newest of the exported tracks was made (ms), 0 for none. */
    fun time(): Long = trackIds.mapNotNull { TrackDatabases.DATABASE.getRecorder().find(it, false)?.timeCreated }
        .maxOrNull() ?: 0L

    /**
     * True if these tracks can be exported to [item]: tracks are written to files; an online
     * service is told about (unless [silent]) and refused.
     */
    fun export(activity: Activity, item: ExportItem, silent: Boolean): Boolean {
        val allowed = item.type == ExportDefinition.Type.LOCAL_FILE
        if (!allowed && !silent) {
            ErrorLogger.show(R.string.export_type_unavailable, ErrorLogger.Duration.LONG)
        }
        return allowed
    }

    override fun toString(): String = "ExportJob[$type, $name, $trackIds]"

    companion object {

        /** Export of the points of the points folder [folderId]. */
        fun create(folderId: Long): ExportJob =
            ExportJob(1, DataManager.getInstance().getItemIds(folderId).toList(),
                DataManager.getInstance().getFolderById(folderId)?.name ?: "")

        /** Export of the points [pointIds] of the points folder [folderId] (a selection of its points list). */
        fun create(folderId: Long, pointIds: List<Long>): ExportJob =
            ExportJob(1, pointIds.toList(), DataManager.getInstance().getFolderById(folderId)?.name ?: "")

        /** Export of the stored track [trackId]. */
        fun createForTrack(trackId: Long): ExportJob =
            ExportJob(2, listOf(trackId), TrackDatabases.DATABASE.getRecorder().find(trackId, false)?.name ?: "")

        /** Export of the tracks of the folder [folderId]. */
        fun createForTracks(folderId: Long): ExportJob =
            ExportJob(3, TrackDatabases.DATABASE.getItemIds(folderId).toList(),
                TrackDatabases.DATABASE.getFolderById(folderId)?.name ?: "")

        /** Export of the tracks of [source]. */
        fun createFor(source: ExportSource): ExportJob = ExportJob(5, source.trackIds, source.name)
    }
}

/** Tracks to export, by their IDs, under a [name]. */
class ExportSource(val name: CharSequence, val trackIds: List<Long>)
