package o

import java.io.File

/**
 * Export of one item to a file in the folder of the export's params.
 */
abstract class Exporter {

    /**
     * Write the item to a file in [params]' folder and return the file; [onProgress] gets the
     * progress in percent.
     */
    abstract fun export(params: ExportParams, onProgress: (Int) -> Unit): File

    companion object {

        /** Exporter of [track] to a GPX file named as the track (after its id when it has no name). */
        @JvmStatic
        fun create(track: TrackRecord): Exporter =
            DataExporter.Gpx(track.name.ifBlank { "track_${track.id}" }, listOf(track), emptyList())
    }
}
