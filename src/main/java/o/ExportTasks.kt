package o

import java.io.File

/**
 * Tasks of the tasks queue that copy files and folders of the device into an export folder.
 */
object ExportTasks {

    /**
     * Task named [title] that copies [files] (folders with all they hold) into the folder
     * [subDirectory] under the folder of [params].
     */
    fun createTask(title: String, files: List<TargetDirectory>, params: ExportParams,
            subDirectory: String): ActionTask {
        return ActionTask().apply {
            this.title = title
            setAction(CopyFilesAction(files.map { it.path }, File(params.path, subDirectory).path))
            description = ResourceUtils.getS(com.dradenia.locus.core.R.string.backup_content_notify_desc_X,
                    files.firstOrNull()?.name ?: "", "")
        }
    }

    /** Copies the files at [paths] into the folder [target]. */
    class CopyFilesAction(private var paths: List<String> = emptyList(),
            private var target: String = "") : BaseProgressElement() {

        /** Works in [executeOld]. */
        override fun execute(): ExecuteResult? = null

        override fun executeOld(): ErrorResult {
            val dir = File(target)
            for (path in paths) {
                val src = File(path)
                if (!src.exists()) {
                    return ErrorResult.create(message = path)
                }
                // a folder the target is named after fills the target, others go in by their name
                val dst = if (src.isDirectory && src.name == dir.name) dir else File(dir, src.name)
                if (!src.copyRecursively(dst, overwrite = true)) {
                    return ErrorResult.create(message = path)
                }
            }
            return ErrorResult.success(target)
        }

        override fun readObject(e: Int, r: ByteReader) {
            paths = r.readStringList()
            target = r.readString()
        }

        override fun writeObject(w: ByteWriter) {
            w.writeStringList(paths)
            w.writeString(target)
        }

        override fun getVersion(): Int = 0
    }
}
