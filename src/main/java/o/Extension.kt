package o

/**
 * Extension of the application, known by its ID.
 *
 * @param id ID of the extension
 * @param name name of the extension
 * @param hidden extension is hidden from the lists
 */
open class Extension(val id: Long, val name: String, val hidden: Boolean = false)

/**
 * Handle of a registered extension.
 */
interface ExtensionHandle {

    /** The extension. */
    val extension: Extension
}

/**
 * Handle that only holds its extension.
 */
class DefaultExtensionHandle(override val extension: Extension) : ExtensionHandle

/**
 * Extensions registered in the application.
 */
object ExtensionRegistry {

    private val extensions = LinkedHashMap<Long, Extension>()

    /** Register the extension, replacing one with the same ID. */
    @Synchronized
    fun register(extension: Extension) {
        extensions[extension.id] = extension
    }

    /** All registered extensions, in order of registration. */
    @Synchronized
    fun getAll(): Array<Extension> = extensions.values.toTypedArray()

    /** Extension with given ID, `null` if none is registered. */
    @Synchronized
    fun findById(id: Long): Extension? = extensions[id]
}

/**
 * Extensions available to the user.
 */
object ExtensionCatalog {

    /** All available extensions. */
    fun getAll(): List<Extension> = ExtensionRegistry.getAll().toList()
}
