package o

import android.net.Uri
import java.io.File

/** A file named by a path or a file:// address. */
class ContentSource(source: String) {

    /** Path of the file; null when [source] is an address of another scheme. */
    val path: String? = Uri.parse(source).let { if (it.scheme == null || it.scheme == "file") it.path else null }

    val name: String get() = File(path ?: "").name

    fun exists(): Boolean = path?.let { File(it).exists() } ?: false
}
