package o

import android.content.Context
import android.net.Uri
import java.io.File
import java.io.FileInputStream
import java.io.FileOutputStream
import java.io.IOException
import java.io.OutputStream
import java.net.URI
import app.Logger4

class LocusFile(private val handle: FileHandle) {
    val locusType: LocusType

    val rawName: String
        get() = this.handle.name ?: ""

    val displayName: String
        get() = FileUtils2.normalizeName(rawName)

    fun uri(): Uri = handle.uri

    private var cachedPath: String? = null

    enum class LocusType {
        /** Normal [java.io.File] */
        FILE,
        /** Document addressed by a non-file uri */
        DOCUMENT
    }

    val displayText: String?
        get() = when (locusType) {
            LocusType.FILE -> path
            LocusType.DOCUMENT -> uri().toString()
        }

    /** Path of this file or document, cached after the first resolution. */
    val path: String?
        get() {
            // Only a non-blank result is cached, so a null or blank path is resolved again on
            // every read.
            if (!cachedPath.isNullOrBlank()) {
                return cachedPath
            }
            val p = when (locusType) {
                LocusType.FILE -> File(URI(uri().toString())).absolutePath
                LocusType.DOCUMENT -> UriResolver.displayPath(handle.uri)
            }
            cachedPath = p
            return p
        }

    override fun toString(): String {
        return ("LocusFile [" + "type: " + locusType + ", text: " + displayText + "]")
	}

	/**
	 * Test whether app can write to this file directly ([handle] -> `uri` or `file`).
	 */
    @JvmOverloads
    fun canWrite(checkSize: Boolean = false): Boolean {
        if (!handle.canWrite()) {
            return false
        }
        // With checkSize, an existing item whose lastModified is zero or negative counts as not
        // writable.
        return !(exists() && checkSize && lastModified() <= 0)
	}

	/**
	 * Test whether file or document exists.
	 *
	 * @return True if file or document exists
	 */
	fun exists(): Boolean {
		return handle.exists()
	}

	fun isDirectory(): Boolean {
        return this.handle.isDirectory()
    }

    /**
     * Change name of this file to [newName].
     *
     * If file/document with [newName] exists in current directory, then it will be deleted before renaming this item.
     * Renaming is retried up to 10 times with a pause of one second.
     *
     * @param newName new name
     * @return True if has been renamed
     */
    fun renameTo(newName: String): Boolean {
        val parent = parent()
        if (parent != null && !newName.equals(rawName, ignoreCase = true)) {
            // forceZ makes a document be looked up in the children list by name, ignoring case, so
            // an existing sibling is found and removed before the rename.
            val existing = parent.findFile(newName, forceZ = true)
            if (existing != null) {
                Log.message { "renameTo(" + newName + "), deleting existing file: " + existing.displayText }
                FileRemover.remove(existing)
            }
        }
        var result = false
        var retries = 10
        // Ten attempts in all, with a one-second pause after every failure, including the last, so
        // a rename that never succeeds blocks the caller for about ten seconds.
        while (retries-- > 0) {
            result = handle.renameTo(newName)
            if (result) {
                break
            }
            Log.message { "renameTo(" + newName + "), retry " + retries }
            try {
                Thread.sleep(1000)
            } catch (e: InterruptedException) {
                Log.warning(e) { "renameTo(" + newName + "), unable to rename " + rawName + " to " + newName }
                Thread.currentThread().interrupt()
                break
            }
        }
        return result
    }

    fun delete(): Boolean {
        return handle.delete()
    }

    fun length(): Long {
        return handle.length()
    }

    fun lastModified(): Long {
        return handle.lastModified()
    }

    fun parent(): LocusFile? {
        when (locusType) {
            LocusType.FILE -> {
                val f = File(this.path)
                val p = f.parentFile
                if (p != null) {
                    return LocusFile(p)
                }
                // Parent on file is null - try parent on handle
                val hParent = handle.parent()
                if (hParent != null) {
                    return LocusFile(hParent)
                }
                // Same results; try the file system again
                val pp = File(this.path).parentFile
                if (pp != null) {
                    Log.warning { "getParent(), unable to detect parent for 'Document', so used file system instead" }
                    return LocusFile(pp)
                }
                // Still no results
                Log.warning { "getParent(), unable to detect parent for 'Document'" }
                return null
            }
            LocusType.DOCUMENT -> {
                // Get parent on the handle, if possible, otherwise use the file system
                val hParent =  handle.parent()
                if (hParent != null) {
                    return LocusFile(hParent)
                }
                val parentPath: File = path?.let { File(it) } ?: return null // No known path
                val parentParentPath = parentPath.parentFile
                if (parentParentPath != null) {
                    return LocusFile(parentParentPath)
                }
                // Still no results
                Log.warning { "getParent(), unable to detect parent for 'Document'" }
                return null
            }
        }
    }

    fun canRead(): Boolean {
        return when (locusType) {
            LocusType.FILE, LocusType.DOCUMENT -> handle.canRead()
        }
    }

    fun canWriteDeep(): Boolean {
        // Creates a test file in this directory and deletes it again
        try {
            if (!FileRemover.canDelete(this)) {
                return false
            }
            val f = child("testing_file_to_delete")
            // Writing counts as possible only if the test child is both created and deleted again.
            return f != null && f.delete()
        } catch (e: Exception) {
            Log.message(e) { "canWriteDeepTest(), uri: " + uri() }
        }
        return false
    }

    fun child(name: String): LocusFile? {
        return childOf("application/octet-stream", name)
    }

    /**
     * Create a child for this file with [mimeType].
     *
     * Important: chosen name may differ from [name].
     *
     * @param mimeType suggested mime type
     * @param name     name for the newly created child
     * @return newly created file
     */
    fun childOf(mimeType: String, name: String): LocusFile? {
        val hFile = handle.createFile(mimeType, name) ?: return null
        val suggestedName = FileUtils2.withExtension(name)
        // Only generic binary children are renamed back to the name with its extension, since the
        // provider may pick a different name. A failed rename is ignored, so the returned child
        // may keep the provider's name.
        if (mimeType == "application/octet-stream" && !hFile.name.equals(suggestedName, true)) {
            hFile.renameTo(suggestedName)
        }
        return LocusFile(hFile)
    }

	fun createDirectories(vararg names: String): LocusFile {
		var current = this
		for (name in names) {
			// Blank names are skipped. With no names at all, this item itself is returned.
			if (!name.isBlank()) {
				current = current.handle.createDirectory(name)
					?.let { LocusFile(it) }
					?: throw IOException("Unable to create a directory " + name + " inside " + current.toString())
			}
		}
		return current
	 }

	/**
	 * Find child in current directory/location. Very similar to [findFile]
	 *
	 * @param name scoped storage path (relative)
	 * @return Found [LocusFile] or null (if not found or current location is not directory)
	 */
	fun getFile(name: String): LocusFile? {
		if (!isDirectory()) {
			Logger4.e(null, "getFile($name), current file is not directory")
			return null
		}
		if (name.isBlank()) {
			Logger4.e(null, "getFile($name), attempt to find file by invalid name")
			return null
		}
		// One leading and one trailing slash are stripped, so "/a/b/" becomes "a/b".
		val path = if (name.startsWith("/")) {
			name.substring(1)
		} else name
		val childName = if (path.endsWith("/")) {
			path.substring(0, path.length - 1)
		} else path

		// Check on the file system whether [childName] exists
		val parent = File(this.path, childName)
		if (!parent.exists()) {
			// Does not exist -> not found
			return null
		}

		// Check if child file is on the list from this directory
		val target = parent.name
		return findChild(target)
	}

	/**
	 * Find file in current directory/location.
	 *
	 * @param name    scoped storage path (relative)
	 * @param forceZ  if true, a document is always searched in the list of children
	 * @param canZero true - a document may be addressed by appending '%2F' and the name to the current uri
	 * @return Found [LocusFile] or null (if not found, not writable or current location is not directory)
	 */
	fun findFile(name: String, forceZ: Boolean = false, canZero: Boolean = true): LocusFile? {
		Log.message { "findFileNew($name, $forceZ), current: " + uri() }
		if (!isDirectory()) {
			Logger4.e(null, "findFileNew($name, $forceZ), current file is not directory")
			return null
		}
		if (name.isBlank()) {
			Logger4.e(null, "findFileNew($name, $forceZ), attempt to find file by invalid name")
			return null
		}

        val scoped1 = if (name.startsWith("/")) {
            name.substring(1)
        } else name
        val scoped2 = if (scoped1.endsWith("/")) {
            scoped1.substring(0, scoped1.length - 1)
        } else scoped1

        val found = when (locusType) {
            // Use File API since it's pretty simple
            LocusType.FILE -> LocusFile(File(path, scoped2))
            LocusType.DOCUMENT -> {
                // For a document, the child is addressed by appending an encoded slash ("%2F") and
                // the name to this uri, with no listing of the children.
                if (!forceZ && canZero) {
                    LocusFile(uri().toString() + "%2F" + scoped2)
                } else {
                    findChild(scoped2)
                }
            }
        }
        Log.message { "findFileNew($scoped2, $forceZ), exists: " + found?.canWrite() + ", current: " + uri() + ", found: " + found?.uri() }
        // Any result, even an existing one, is returned only when it is writable, so a read-only
        // match gives null.
        if (found != null && found.canWrite()) {
            return found
        }
        return null
    }

    private fun findChild(name: String): LocusFile? {
        return handle.children()
            .asSequence()
            .firstOrNull { name.equals(it.name, ignoreCase = true) }
            ?.let { LocusFile(it) }
    }

    fun openInput(context : Context = AppContextHolder.appContext()): FileInputStream? {
        return when (locusType) {
            LocusType.FILE -> FileInputStream(File(handle.uri.path!!))
            LocusType.DOCUMENT -> context.contentResolver.openInputStream(handle.uri) as FileInputStream?
        }
    }

    fun openOutput(context : Context = AppContextHolder.appContext(), append: Boolean = false): OutputStream? {
        return when (locusType) {
            LocusType.FILE -> {
                val f = File(handle.uri.path!!)
                // Prepares the file before the stream opens it.
                FileUtils2.prepareFile(f)
                FileOutputStream(f, append)
            }
            LocusType.DOCUMENT -> {
                // "wa" appends to the document, and "w" writes it from the start.
                context.contentResolver.openOutputStream(handle.uri, if (append) "wa" else "w")
            }
        }
    }

    fun openOutputStream(context: Context): OutputStream? {
        return openOutput(context)
    }

    override fun equals(o: Any?): Boolean {
        if (o === this) {
            return true
        }
        if (o !is LocusFile) {
            return false
        }
        // Equality and hashCode both use displayText: the path for files and the uri string for
        // documents. Two items whose displayText is null are equal, and both hash to 287.
        return displayText == o.displayText
    }

    override fun hashCode(): Int {
        val i = 287
        return displayText.hashCode() + i
    }

    fun childList(): List<LocusFile> = children()

    fun children(filter: ((LocusFile) -> Boolean)? = null): List<LocusFile> {
        val out: MutableList<LocusFile> = ArrayList()
        val files = handle.children()
        // An empty listing gives an empty list. A null filter keeps every child.
        if (files.isEmpty()) {
            return out
        }
        for (f in files) {
            val locus = LocusFile(f)
            if (filter == null || filter(locus)) {
                out.add(locus)
            }
        }
        return out
    }

    companion object {

        /**
         * Main method to convert start path to handle.
         *
         * @param path started path
         * @return resolved handle
         */
        private fun resolve(path: String): FileHandle {
            return if (path.startsWith("file://")) {
                FileHandle.fromFile(File(URI(path).path!!))
            } else UriResolver.resolve(Uri.parse(path))
                ?: FileHandle.fromFile(File(path))
        }

        fun isSupported(uri: Uri): Boolean {
            // A missing scheme is accepted because resolve falls back to a plain file path.
            return uri.scheme == null || uri.scheme == "file" || UriResolver.resolve(uri) != null
        }
    }

    constructor(uri: String) : this(resolve(uri))

    constructor(file: File) : this(FileHandle.fromFile(file))

    /**
     * The scheme alone picks the type: only "file" is FILE, and anything else, including a missing
     * scheme, is DOCUMENT.
     */
    init {
        this.locusType =
            when (handle.uri.scheme) {
                "file" -> LocusType.FILE
                else -> LocusType.DOCUMENT
            }
    }
}
