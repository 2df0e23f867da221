package o

import java.io.File

/**
 * A place in the file tree a file action starts from: a folder or a path text.
 */
class Indent private constructor(private val data: Any) {

    constructor(file: File) : this(file as Any)

    constructor(path: String) : this(path as Any)

    /** The folder or path text. */
    fun data(): Any = data

    override fun toString(): String = data.toString()
}
