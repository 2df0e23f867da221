/*
 * Wraps a flow of file lists so that each list reaches collectors as the templates readable from
 * its files.
 */
package o

import java.io.File
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.FlowCollector

class TemplateFlow(private val source: Flow<List<File>>) : Flow<List<Pair<ProjectTemplate, File>>> {

    override suspend fun collect(collector: FlowCollector<List<Pair<ProjectTemplate, File>>>) {
        source.collect(TemplateCollector(collector))
    }

}
