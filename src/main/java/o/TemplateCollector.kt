package o

import java.io.File
import kotlinx.coroutines.flow.FlowCollector

// Turns each emitted list of files into the templates that could be read from them.
class TemplateCollector(private val collector: FlowCollector<List<Pair<ProjectTemplate, File>>>) : FlowCollector<List<File>> {

    /**
     * Unreadable files are dropped, so an emitted list can be empty even when files exist.
     */
    override suspend fun emit(value: List<File>) {
        collector.emit(value
            .mapNotNull { file -> ProjectTemplates.read(file)?.let { template -> Pair(template, file) } })
    }

}
