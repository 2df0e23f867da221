package o

import java.io.File

class TemplateFlow(private val source: bvk<List<File>>) : bvk<List<aVZ<Template, File>>> {

    /**
     * Each list from source reaches collector only after TemplateCollector has read it into
     * templates.
     */
    override suspend fun IconCompatParcelizer(collector: bvl<List<aVZ<Template, File>>>) {
        source.IconCompatParcelizer(TemplateCollector(collector))
    }

}
