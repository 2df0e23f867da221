/*
 * Turns per-file progress into an overall value for DataImporter and skips repeated values; with
 * one of four files done and 50 reported, (100 + 50) / 4 = 37.
 */
package o

internal class ImportProgressListener(private val importer: DataImporter) : ImportCallback {

    private var lastProgress = -1

    override fun onProgress(progress: Int) {
        if (progress != lastProgress) {
            lastProgress = progress
            importer.progressData.update((importer.processed * 100 + progress) / importer.total)
        }
    }

    // Messages are ignored.
    override fun onMessage(message: String) {}
}
