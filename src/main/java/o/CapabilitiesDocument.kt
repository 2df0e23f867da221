package o

import com.dradenia.locus.maps.services.Type
import java.io.File
import java.io.InvalidObjectException

/**
 * Capabilities document of a web map service (WMS, WMTS or WFS): the service's answer to
 * GetCapabilities, which tells its layers, formats and operations. Subclasses parse the document
 * of their service type; this holds what all of them share: where the service is, who uses it
 * and what went wrong while reading it.
 */
abstract class CapabilitiesDocument {

    /** Unique id of the stored document (file name of its copy), `null` if not stored. */
    private var uniqueId: String? = null

    /** URL the service is reached at, as the user gave it. */
    var rawServiceUrl: String = ""

    /** User name for services that need one. */
    var userName: String = ""

    /** Password for services that need one. */
    var userPassword: String = ""

    /** Problems found while parsing, as "section: message". */
    private val errors = ArrayList<String>()

    /** Title of the service, as its document names it. */
    private var title: String = ""

    /**
     * Parse the document.
     *
     * @return `false` if the document is not a valid capabilities document of this type
     */
    abstract fun parse(data: ByteArray): Boolean

    /** Type of the service. Subclasses give either this or [type]. */
    open val type: Type
        get() = type()

    /** Type of the service. Subclasses give either this or [type]. */
    open fun type(): Type = type

    /** Name of the service: its unique id if stored, else its title. */
    open val name: String
        get() = uniqueId?.takeIf { it.isNotBlank() } ?: title

    /**
     * Load the stored copy of the document.
     *
     * @param uniqueId id of the copy
     * @throws InvalidObjectException if the copy can't be read
     */
    @Throws(InvalidObjectException::class)
    fun load(uniqueId: String) {
        this.uniqueId = uniqueId
        if (!loadFile(copyOf(uniqueId))) {
            throw InvalidObjectException("Unable to load document '$uniqueId'")
        }
    }

    /**
     * Load the document as the service sent it.
     *
     * @throws InvalidObjectException if it isn't a valid document
     */
    @Throws(InvalidObjectException::class)
    fun load(data: ByteArray, userName: String, userPass: String) {
        this.userName = userName
        this.userPassword = userPass
        errors.clear()
        if (!parse(data)) {
            throw InvalidObjectException("Invalid capabilities document, " + errors.joinToString())
        }
        // the stored copy that load(uniqueId) reads when the manager opens the service again
        copyOf(id()).also { it.parentFile?.mkdirs() }.writeBytes(data)
    }

    /** File of the stored copy of the document of the service [id]. */
    private fun copyOf(id: String): File = File(storageDir(), MapProviderManager.normalizeName(id))

    /** Read the document from the file. */
    open fun read(file: File): Boolean = loadFile(file)

    /** Read the document from the file. */
    open fun loadFile(file: File): Boolean {
        if (!file.isFile) {
            return false
        }
        errors.clear()
        return parse(file.readBytes())
    }

    fun uniqueId(): String? = uniqueId

    fun id(): String = uniqueId ?: rawServiceUrl

    fun title(): String = title

    fun setTitle(title: String) {
        this.title = title
    }

    /** URL the service is reached at. */
    open fun serviceUrl(): String = rawServiceUrl

    /** Note a problem found in a section of the document. */
    fun addError(section: String, message: String) {
        errors.add("$section: $message")
    }

    fun errors(): List<String> = errors

    fun hasErrors(): Boolean = errors.isNotEmpty()

    /** Forget the problems noted while reading it (MapProviderManager.clearMap). */
    fun clear() = errors.clear()

    companion object {

        /** Folder of the stored copies of capabilities documents. */
        @JvmStatic
        fun storageDir(): File = File(ResourceUtils.context.filesDir, "mapsWs")
    }
}
