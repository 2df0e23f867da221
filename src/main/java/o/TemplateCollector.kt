package o

import java.io.File

// Turns each emitted list of files into the templates that could be read from them.
class TemplateCollector(private val collector: bvl<List<aVZ<Template, File>>>) : bvl<List<File>> {

    /**
     * Unreadable files are dropped, so an emitted list can be empty even when files exist.
     */
    override suspend fun RemoteActionCompatParcelizer(value: List<File>) {
        collector.RemoteActionCompatParcelizer(value
            .mapNotNull { file -> TemplateReader.read(file)?.let { template -> aWf.RemoteActionCompatParcelizer(template, file) } })
    }

}
