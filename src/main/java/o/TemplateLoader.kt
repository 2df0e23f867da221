/*
 * On construction, loads templates from the files AppFiles lists under templates, and builds a
 * state fed by a TemplateFlow over the storage root's templates directory.
 */
package o

import java.io.File

class TemplateLoader : SafetyBase() {

    val templates: List<aVZ<Template, File>>
    val templatesState: bvN<List<aVZ<Template, File>>>

    init {
        // Entries are dropped when writing them into temporary storage or reading them as a
        // template returns null.
        templates = AppFiles.list("templates")
            .mapNotNull { AppFiles.write(it, Storage.get(Storage.Kind.TEMP)) }
            .mapNotNull { file -> TemplateReader.read(file)?.let { template -> aWf.RemoteActionCompatParcelizer(template, file) } }
        templatesState = bvh.read(
            TemplateFlow(File(StorageRoot.dir(), "templates/").toFlow()),
            setItemPaddingTop.`MediaBrowserCompat$CustomActionResultReceiver`(this),
            bvI.IconCompatParcelizer(),
            aWF.write()
        )
    }

}
