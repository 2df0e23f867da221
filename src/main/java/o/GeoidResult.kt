package o

import java.io.File

/**
 * The geoid model file ([GeoidModel.file] is its place): whether it is there, and its install.
 */
class GeoidResult(val file: File) {

    /** True if the file is there. */
    fun exists(): Boolean = file.exists()

    /** Installs the file from the app's data (the bundled model); the outcome of it. */
    fun download(): EmptyStateItem {
        val ok = file.parentFile?.let {
            it.mkdirs()
            AppProviderSDCard.installVarious("various/WW15MGH.zip", it, file.name)
        } ?: false
        return if (ok && file.exists()) EmptyStateItem() else EmptyStateItem(ErrorResult.DEFAULT_CODE + 1, "GeoidResult.download")
    }
}
