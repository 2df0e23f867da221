/*
 * Builds a FileDetails snapshot from either a java.io.File or a FileSource, copying its path,
 * name, parent path, size, modification time and directory flag, and adding a child count only
 * when the entry is a directory.
 */
package o

import java.io.File

fun fileDetailsOf(file: File): FileDetails {
    val output = FileDetails(0)
    output.setPath(file.absolutePath)
    output.setName(file.name)
    // A file with no parent, such as a filesystem root, gets an empty parent path rather than
    // null.
    output.setParentPath(file.parentFile?.absolutePath ?: "")
    output.setSize(file.length())
    output.setLastModified(file.lastModified())
    output.setDirectory(file.isDirectory)
    if (output.isDirectory()) {
        // listFiles yields null when the directory cannot be read, so the count falls back to 0.
        output.setChildCount(file.listFiles()?.size ?: 0)
    }
    return output
}

fun fileDetailsOfSource(fileSource: FileSource): FileDetails {
    val output = FileDetails(0)
    output.setPath(fileSource.getUri().toString())
    output.setName(fileSource.getName())
    output.setParentPath(fileSource.getParent()?.getUri()?.toString() ?: "")
    output.setSize(fileSource.length())
    output.setLastModified(fileSource.lastModified())
    output.setDirectory(fileSource.isDirectory())
    if (output.isDirectory()) {
        output.setChildCount(
            fileSource.listFiles().size
        )
    }
    return output
}
